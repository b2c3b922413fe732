// Stand-in for the platform's logger, over java.util.logging.
package mirevel.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TdLogger implements ILog {
	private final Logger logger = Logger.getAnonymousLogger();

	public TdLogger(String name, Level level, Handler handler) {
		logger.setUseParentHandlers(false);
		logger.setLevel(level);
		logger.addHandler(handler);
	}

	public void info(String format, Object... args) {
		logger.info(String.format(format, args));
	}

	public void error(Throwable t, String format, Object... args) {
		logger.log(Level.SEVERE, String.format(format, args), t);
	}
}
