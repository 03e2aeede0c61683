package app.lang;

public
class PreferenceProvider
	{
	/*
	A keyboard layout: its key, which is the value of the preferences.keyboardType setting ("AtoZ"
	or a language code), and its rows of letter keys, top row first.
	*/

	public String keyboardType;

	public String[] rows;

//---------------------------------------------------------------

public
PreferenceProvider( String keyboardType, String[] rows )
	{
	this.keyboardType = keyboardType;
	this.rows = rows;
	}

}
