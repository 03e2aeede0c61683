package app.dictionary;

/**
 * The dictionaries offered for download under one app language: their language codes and, in
 * parallel, the word-frequency filter of each.
 */
public class LanguageGroup {
	public String[] languageCodes;
	public int[] frequencyFilters;

	public LanguageGroup(String[] languageCodes, int[] frequencyFilters) {
		this.languageCodes = languageCodes;
		this.frequencyFilters = frequencyFilters;
	}
}
