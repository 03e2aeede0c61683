package app.download;

import app.advert.AppHost;
import app.resources.BaseResourceAccessor;
import app.resources.StreamDictionary;
import app.storage.DictionaryResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipInputStream;

/**
 * Fetches files over HTTP on a worker thread, and opens dictionary files: downloaded archives and
 * the app's built-in dictionary.
 */
public class Downloader {
	public static final int FETCH_OK = 1;
	public static final int FETCH_FAILED = 0;

	public static Downloader instance = new Downloader(null);

	private DownloadListener listener;

	private Downloader(DownloadListener listener) {
		this.listener = listener;
	}

	/** A downloader whose fetches report to listener. */
	public Downloader forListener(DownloadListener listener) {
		return new Downloader(listener);
	}

	/**
	 * Fetches url into the file toPath on a worker thread. Progress and the outcome go to the
	 * listener with task and userData. A failed fetch leaves no file unless keepPartial.
	 */
	public void fetch(final int task, final String url, final String toPath, final Object userData, final boolean keepPartial) {
		new Thread(new Runnable() {
			public void run() {
				File file = new File(toPath);
				int status = FETCH_OK;
				try {
					URLConnection connection = new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					long total = connection.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out;
					try {
						out = new FileOutputStream(file);
					} catch (IOException e) {
						in.close();
						throw e;
					}
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
							done += n;
							if (total > 0)
								listener.onFetchProgress(task, (int) (done * 100 / total), userData);
						}
					} finally {
						in.close();
						out.close();
					}
				} catch (IOException e) {
					System.out.println("Downloader: " + url + ": " + e);
					status = FETCH_FAILED;
					if (!keepPartial)
						file.delete();
				}
				listener.onFetchComplete(task, toPath, status, userData);
			}
		}, "Downloader").start();
	}

	/**
	 * A downloaded dictionary archive, opened at the dictionary file it holds; null when it cannot
	 * be read.
	 */
	public DictionaryResource openFile(File file) {
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
			try {
				if (zip.getNextEntry() != null)
					return new StreamDictionary(new BufferedInputStream(zip));
			} catch (IOException e) {
				zip.close();
				throw e;
			}
			zip.close();
		} catch (IOException e) {
			System.out.println("Downloader: cannot open " + file + ": " + e);
		}
		return null;
	}

	/**
	 * The dictionary built into the app (its raw resource "dictionary"), for the given language
	 * and table name; size is the file's size when known, else 0.
	 */
	public DictionaryResource openBuiltIn(String languageCode, String tableName, int size) {
		return ((BaseResourceAccessor) AppHost.instance).openPackStream(languageCode, tableName, size);
	}
}
