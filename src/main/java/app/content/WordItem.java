package app.content;

/**
 * A word entry of a dictionary; an inactive one is left out of the dictionary's lists.
 */
public class WordItem {
	private String word;
	private boolean active;

	public WordItem(String word, boolean active) {
		this.word = word;
		this.active = active;
	}

	public String getWord() {
		return word;
	}

	public boolean isActive() {
		return active;
	}
}
