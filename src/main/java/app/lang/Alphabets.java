package app.lang;

public
class Alphabets
	{
	/*
	The keyboard layouts, by key. Each language code listed in app.settings.KeyboardLayouts has the
	rows of its layout family, plus a last row with the letters of its alphabet those rows lack.
	Any other key ("AtoZ" among them) gives the current language's "AtoZ" layout.
	*/

	private static final String[] QWERTY = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
	private static final String[] QWERTZ = { "qwertzuiop", "asdfghjkl", "yxcvbnm" };
	private static final String[] AZERTY = { "azertyuiop", "qsdfghjklm", "wxcvbn" };
	private static final String[] QUERTY = { "qüertyuiopöğ", "asdfghjklıə", "zxcvbnmçş" };
	private static final String[] JCUKEN = { "йцукенгшщзхъ", "фывапролджэ", "ячсмитьбю" };
	private static final String[] LJNJERTZ = { "љњертзуиопшђ", "асдфгхјклчћж", "џцвбнм" };
	private static final String[] GREEK = { "ερτυθιοπ", "ασδφγηξκλ", "ζχψωβνμ" };

//---------------------------------------------------------------

private static
String[]
	familyRows( String code )
	{
	switch( code )
		{
		case "de": case "cs": case "hr": case "hu": case "pl": case "sh": case "sl": case "sk": case "sq":
			return QWERTZ;
		case "fr":
			return AZERTY;
		case "az":
			return QUERTY;
		case "ru": case "uk":
			return JCUKEN;
		case "bg": case "sr":
			return LJNJERTZ;
		case "el":
			return GREEK;
		case "en": case "es": case "af": case "ca": case "da": case "et": case "fi": case "gl": case "it":
		case "lt": case "lv": case "nl": case "no": case "pt": case "ro": case "sv": case "tl": case "tr":
			return QWERTY;
		default:
			return null;
		}
	}

public static
PreferenceProvider
	forOrder( String order )
	{
	String[] family = familyRows( order );
	if ( family == null )
		return LanguageManager.getInstance().getCurrentSpec().getLayout();
	String keys = String.join( "", family );
	String alph = LanguageManager.getInstance().findSpec( order ).getAlphabet();
	StringBuilder extra = new StringBuilder();
	for ( int i=0; i<alph.length(); i++ )
		if ( keys.indexOf(alph.charAt(i)) < 0 )
			extra.append( alph.charAt(i) );
	if ( extra.length() == 0 )
		return new PreferenceProvider( order, family );
	String[] rows = new String[family.length+1];
	System.arraycopy( family, 0, rows, 0, family.length );
	rows[family.length] = extra.toString();
	return new PreferenceProvider( order, rows );
	}

}
