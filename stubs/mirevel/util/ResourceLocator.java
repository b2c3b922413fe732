// Stand-in for the platform's resource locator: files under the application's root folder.
package mirevel.util;

import java.io.File;

public class ResourceLocator {
	private final File root;

	public ResourceLocator(File root) {
		this.root = root;
	}

	public String getRoot() {
		return root.getAbsolutePath();
	}

	public File getFile(String path) {
		return new File(root, path);
	}
}
