// Stand-in for the platform's logger factory.
package mirevel.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

public class Loggers {
	public static Level toLevel(String level) {
		return Level.parse(level);
	}

	public static ILog consoleLogger(String name, String level) {
		return new TdLogger(name, toLevel(level), new ConsoleHandler());
	}
}
