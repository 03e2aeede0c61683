package core;

/**
 * Told by the downloader how a download goes; param is the object given to enqueue.
 */
public interface DownloadListener {
	/**
	 * @param mode 1 when the file arrived whole at filename; any other mode is a failed download
	 */
	void onDownloadComplete(int totalAmount, String filename, int mode, Object param);

	void onDownloadProgress(int totalAmount, int percent, Object param);
}
