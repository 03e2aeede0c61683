/*
 * Swedish: id, names and code, and its 29 letters in alphabet order and in frequency order. The
 * basic Latin 26 are followed by å, ä and ö, and no extra letters or charset are set here.
 */
package app.lang;

import app.advert.StringIds;

public
class SwedishLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "sv" (17).
	return 17;
	}

@Override
public
String
	getNativeName()
	{
	return "Svenska";
	}

@Override
public
String
	getLangCode()
	{
	return "sv";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_SWEDISH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "abcdefghijklmnopqrstuvwxyzåäö";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "eanrtslidomkgvhfuäpåöbcyjxwzq";
	}

}
