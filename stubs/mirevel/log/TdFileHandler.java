// Stand-in for the platform's file log handler: appends to the file, making its folders.
package mirevel.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class TdFileHandler extends StreamHandler {
	public TdFileHandler(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			setOutputStream(new FileOutputStream(file, true));
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	}
}
