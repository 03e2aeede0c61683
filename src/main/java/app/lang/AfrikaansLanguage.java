/*
 * Language spec for Afrikaans: id 37, code "af", native name and name text id, with its own
 * frequency order and accented letters. The alphabet, charset and other behaviour are the Alphabet
 * defaults.
 */
package app.lang;

import app.advert.StringIds;

public
class AfrikaansLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "af" (37).
	return 37;
	}

@Override
public
String
	getNativeName()
	{
	return "Afrikaans";
	}

@Override
public
String
	getLangCode()
	{
	return "af";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_AFRIKAANS;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	// Holds the same 26 letters as the default a-to-z alphabet, so getFrequencyRanks finds an
	// index for each.
	return "eainrsdtoglkvwmpubhfjyczxq";
	}

@Override
public
String
	getAccentedLetters()
	{
	return "áéèêëîïôû";
	}

}
