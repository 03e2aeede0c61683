/*
 * German spec using the inherited alphabet and charset, with its own frequency order and the
 * accented letters ä, ö, ü and ß.
 */
package app.lang;

import app.advert.StringIds;

public
class GermanLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "de" (2).
	return 2;
	}

@Override
public
String
	getNativeName()
	{
	return "Deutsch";
	}

@Override
public
String
	getLangCode()
	{
	// "de" falls in the QWERTZ group of Alphabets.familyRows.
	return "de";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_GERMAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "enisratdhulcgmobwfkzpvjyxq";
	}

@Override
public
String
	getAccentedLetters()
	{
	return "äöüß";
	}

}
