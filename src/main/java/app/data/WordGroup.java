package app.data;

/**
 * A named group of a dictionary's words.
 */
public class WordGroup {
	private String name;

	public WordGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
