package app.book;

import app.settings.ByteStream;

/**
 * Holds only a display string. writeTo and readFrom do nothing, so the text is never serialized.
 */
public class LiteralItem extends ContentItem {
	String text;
	
	public LiteralItem(String text) {
		this.text = text;
	}

	@Override
	public void writeTo(ByteStream output) {
		
	}

	@Override
	public void readFrom(ByteStream input) {		
		// Nothing is saved, so a loaded level game plays in the current language.
		label = app.lang.LanguageManager.currentLangCode();
	}
	
	@Override
	public String getAlternateName() {
		return text;
	}
	

}
