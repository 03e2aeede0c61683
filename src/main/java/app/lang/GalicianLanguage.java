/*
 * Galician spec: 27 letters with ñ after n, frequency order, extra letters and accented vowels.
 */
package app.lang;

import app.advert.StringIds;

public
class GalicianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "gl" (51).
	return 51;
	}

@Override
public
String
	getNativeName()
	{
	return "Galego";
	}

@Override
public
String
	getLangCode()
	{
	return "gl";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_GALICIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Under Alphabets.forOrder("gl") only ñ is missing from the QWERTY rows, so the fourth row is
	// "ñ".
	return "abcdefghijklmnñopqrstuvwxyz";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "eaosrnidlctumpgbvqfhzñxjykw";
	}

@Override
public
String
	getExtraLetterString()
	{
	// The last four letters of the frequency order, in another order.
	return "jkwy";
	}

@Override
public
String
	getAccentedLetters()
	{
	return "áéíóúü";
	}

}
