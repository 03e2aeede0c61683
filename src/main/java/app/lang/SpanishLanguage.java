/*
 * Spanish: id, names and code, and 27 letters with ñ after n, in alphabet and frequency order. k
 * and w are marked as extra, and the accented vowels are kept apart from the alphabet.
 */
package app.lang;

import app.advert.StringIds;

public
class SpanishLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "es" (3).
	return 3;
	}

@Override
public
String
	getNativeName()
	{
	return "Español";
	}

@Override
public
String
	getLangCode()
	{
	return "es";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_SPANISH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "abcdefghijklmnñopqrstuvwxyz";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "eaosrnidlctumpbgvyqhfzjñxkw";
	}

@Override
public
String
	getExtraLetterString()
	{
	// These are the last two letters of getLettersByFrequency.
	return "kw";
	}

@Override
public
String
	getAccentedLetters()
	{
	// None of these is in getAlphabet; they are the marked forms of a, e, i, o and u.
	return "áéíóúü";
	}

}
