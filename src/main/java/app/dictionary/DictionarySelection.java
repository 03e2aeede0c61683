package app.dictionary;

/**
 * A dictionary choice: its language and where it is stored.
 */
public class DictionarySelection {
	public final String languageCode;
	public final StorageKind storage;

	public DictionarySelection(String languageCode, StorageKind storage) {
		this.languageCode = languageCode;
		this.storage = storage;
	}
}
