// Stand-in for the list of the maker's download mirrors, which cannot be had: the addresses are
// placeholders that no server answers (see PuzzleType, the download stand-in).
package core;

/**
 * The download locations: the main one (0), then the mirrors tried after a failure.
 */
public class CountingSource {
	private static final String[] locations = {
		"https://downloads.example", "https://mirror1.downloads.example", "https://mirror2.downloads.example"
	};

	/**
	 * @return the number of mirrors after the main location, the highest index getLocation takes
	 */
	public static int locationCount() {
		return locations.length - 1;
	}

	public static String getLocation(int i) {
		return locations[i];
	}
}
