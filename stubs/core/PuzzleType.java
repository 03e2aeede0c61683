// Stand-in for the download service that fetches packs from the maker's download mirrors: the
// mirrors cannot be had, so every download fails as it would with an unreachable server. Each
// enqueued download reports failure to its listener, on a thread of its own, and writes no file.
package core;

/**
 * Downloads files in the background and reports to its listener.
 */
public class PuzzleType {
	private final DownloadListener listener;

	public PuzzleType(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Downloads url to the file path; param is passed back to the listener. No mirror answers, so
	 * the listener is told that the download failed (mode 0).
	 */
	public void enqueue(int priority, final String url, final String path, final Object param, boolean replace) {
		new Thread() {
			public void run() {
				System.out.println("Download failed, no server answers: " + url);
				listener.onDownloadComplete(0, path, 0, param);
			}
		}.start();
	}
}
