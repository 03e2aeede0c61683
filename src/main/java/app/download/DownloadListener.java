package app.download;

/**
 * Hears how a fetch (or the reading of a fetched file) goes. Both calls come on a worker thread.
 */
public interface DownloadListener {
	/** status is Downloader.FETCH_OK when the file has arrived at path. */
	void onFetchComplete(int task, String path, int status, Object userData);

	void onFetchProgress(int task, int percent, Object userData);
}
