package app.dictionary;

/**
 * One dictionary download: the language, the mirror site tried now, and whether the dictionary is
 * selected once it has arrived.
 */
public class DownloadRequest {
	private String languageCode;
	private int site;
	private boolean selectAfter;
	private Dictionary dictionary;

	public DownloadRequest(String languageCode, int site, boolean selectAfter) {
		this.languageCode = languageCode;
		this.site = site;
		this.selectAfter = selectAfter;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public boolean isSelectAfter() {
		return selectAfter;
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}
}
