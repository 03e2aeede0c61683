/*
 * Georgian spec: 33 letters, UTF-8, and toUpper and toDisplayString overrides that leave
 * characters unchanged.
 */
package app.lang;

import app.advert.StringIds;

public
class GeorgianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "ka" (44).
	return 44;
	}

@Override
public
String
	getNativeName()
	{
	return "ქართული";
	}

@Override
public
String
	getLangCode()
	{
	// "ka" has no Alphabets.familyRows case, so forOrder returns the current spec's layout.
	return "ka";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_GEORGIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "აბგდევზთიკლმნოპჟრსტუფქღყშჩცძწჭხჯჰ";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "აიესროლმნვტდბგკუშყთხცძწჭპჩფჯზქღჟჰ";
	}

@Override
public
int
	getScriptWeight()
	{
	// Same weight as the Armenian and Hindi specs.
	return 6;
	}

/*-------------------------------------------------------------*/

@Override
public
char
	toUpper(char c)
	{
	// Mkhedruli letters are shown as they are written.
	return c;
	}

/**
 * Returns s itself, matching toUpper, so a string and its single letters display alike.
 */
@Override
public
String
	toDisplayString(String s)
	{
	return s;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "UTF-8";
	}

}
