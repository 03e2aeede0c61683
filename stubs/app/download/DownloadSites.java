package app.download;

/*
 * Stands in for the list of dictionary download mirrors, which can't be had. It names a single
 * site under the reserved ".invalid" domain, which no name server resolves, so every dictionary
 * fetch fails the way it does when the server is unreachable, and the dictionary list reports
 * that the dictionary could not be loaded.
 */
public class DownloadSites {
	public static String getUrl(int site) {
		return "http://dictionaries.invalid";
	}

	public static int getCount() {
		return 1;
	}
}
