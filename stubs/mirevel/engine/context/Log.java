// Stand-in for the TDS side's transaction log.
package mirevel.engine.context;

import mirevel.log.ILog;
import mirevel.log.Loggers;

public class Log {
	private static final ILog log = Loggers.consoleLogger("TDS", "INFO");

	public static void info(String format, Object... args) {
		log.info(format, args);
	}
}
