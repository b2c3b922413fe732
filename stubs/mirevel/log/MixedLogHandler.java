// Stand-in for the platform's handler that writes each record to several file handlers.
package mirevel.log;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MixedLogHandler extends Handler {
	private final TdFileHandler[] handlers;

	public MixedLogHandler(TdFileHandler[] handlers) {
		this.handlers = handlers;
	}

	public void publish(LogRecord record) {
		for (TdFileHandler handler : handlers) {
			handler.publish(record);
		}
	}

	public void flush() {
		for (TdFileHandler handler : handlers) {
			handler.flush();
		}
	}

	public void close() {
		for (TdFileHandler handler : handlers) {
			handler.close();
		}
	}
}
