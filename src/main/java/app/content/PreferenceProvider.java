package app.content;

/**
 * The kind of each entry of a dictionary's list table: entries 1 to 103 are the clue kinds the
 * crossword settings offer (kind 3); there are no others.
 */
public class PreferenceProvider {
	public static int getKind(int id) {
		return id >= 1 && id <= 103 ? 3 : 0;
	}
}
