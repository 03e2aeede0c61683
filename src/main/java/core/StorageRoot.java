package core;

import app.advert.AppHost;
import app.resources.BaseResourceAccessor;
import app.storage.StorageAccess;

/**
 * A named folder under the platform's storage root, as in "<root>/Games".
 */
public class StorageRoot {
	private final String name;

	public StorageRoot(String name) {
		this.name = name;
	}

	/**
	 * @return the folder's path, or null when the platform has no storage root
	 */
	public String getRootPath() {
		String root = ((BaseResourceAccessor)AppHost.instance).getStorageRoot();
		return root == null ? null : root + "/" + name;
	}

	/**
	 * @return the path of the child folder, as in "<root>/Games/Games", or null when there is no
	 *         storage root
	 */
	public String getChildPath(String child) {
		String path = getRootPath();
		return path == null ? null : path + "/" + child;
	}

	/**
	 * Files can be written there.
	 */
	public boolean isAvailable() {
		return ((BaseResourceAccessor)AppHost.instance).getStorageAccess() == StorageAccess.READ_WRITE;
	}
}
