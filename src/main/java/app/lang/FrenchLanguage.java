/*
 * French spec with the inherited alphabet and charset plus its own frequency order and accented
 * letters.
 */
package app.lang;

import app.advert.StringIds;

public
class FrenchLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "fr" (1).
	return 1;
	}

@Override
public
String
	getNativeName()
	{
	return "Français";
	}

@Override
public
String
	getLangCode()
	{
	// "fr" maps to AZERTY in Alphabets.familyRows, the only code that does.
	return "fr";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_FRENCH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "esaitnrulodcpmvqfbghjxyzkw";
	}

@Override
public
String
	getAccentedLetters()
	{
	// Fourteen accented forms; none is in getLettersByFrequency.
	return "àâçéèêëîïôùûüÿ";
	}

}
