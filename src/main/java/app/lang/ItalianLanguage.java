/*
 * Italian spec with the inherited alphabet and charset, a frequency order, extra letters and
 * accented vowels.
 */
package app.lang;

import app.advert.StringIds;

public
class ItalianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "it" (5).
	return 5;
	}

@Override
public
String
	getNativeName()
	{
	return "Italiano";
	}

@Override
public
String
	getLangCode()
	{
	// "it" falls in the QWERTY group of Alphabets.familyRows.
	return "it";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_ITALIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "eaionlrtscdupmvghfbqzjkwxy";
	}

@Override
public
String
	getExtraLetterString()
	{
	// The last five letters of the frequency order.
	return "jkwxy";
	}

@Override
public
String
	getAccentedLetters()
	{
	return "àèéìíîòóùú";
	}

}
