/*
 * Language spec for Albanian: id 50, code "sq", native name and name text id. It has its own
 * 27-letter alphabet (with ç and ë, without w) and its own frequency order; charset and case
 * handling stay the Alphabet defaults.
 */
package app.lang;

import app.advert.StringIds;

public
class AlbanianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "sq" (50).
	return 50;
	}

@Override
public
String
	getNativeName()
	{
	return "Shqip";
	}

@Override
public
String
	getLangCode()
	{
	return "sq";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_ALBANIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// getUpperAlphabet, getLetters and the AtoZ layout all derive from this string; 27 letters
	// give layout rows of (27+2)/3 = 9.
	return "abcçdeëfghijklmnopqrstuvxyz";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "ëeitarnsoumkhlpdjvgzbfcçyxq";
	}

}
