package app.data;

/**
 * A named entry of a dictionary's entry list.
 */
public class WordEntry {
	private String name;

	public WordEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
