// Stand-in for the platform's class loader builder: a URLClassLoader over the jars of glob folders and over dir folders.
package mirevel.loader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import mirevel.log.ILog;

public class ClassLoaderBuilder {
	private final ILog log;
	private final List<URL> urls = new ArrayList<URL>();

	public ClassLoaderBuilder(ILog log) {
		this.log = log;
	}

	public ClassLoaderBuilder glob(String folder) throws IOException {
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".jar")) {
					urls.add(file.toURI().toURL());
				}
			}
		}
		return this;
	}

	public ClassLoaderBuilder dir(String folder) throws IOException {
		urls.add(new File(folder).toURI().toURL());
		return this;
	}

	public ClassLoader build(ClassLoader parent) {
		log.info("class path %s", urls);
		return new URLClassLoader(urls.toArray(new URL[0]), parent);
	}
}
