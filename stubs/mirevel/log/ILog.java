// Stand-in for the platform's log interface; messages are String.format patterns.
package mirevel.log;

public interface ILog {
	void info(String format, Object... args);

	void error(Throwable t, String format, Object... args);
}
