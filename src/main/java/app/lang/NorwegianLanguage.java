/*
 * Norwegian spec: the Danish letter set, with æ, ø and å after z, but its own frequency order.
 */
package app.lang;

import app.advert.StringIds;

public
class NorwegianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "no" (11).
	return 11;
	}

@Override
public
String
	getNativeName()
	{
	return "Norsk";
	}

@Override
public
String
	getLangCode()
	{
	return "no";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_NORWEGIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Alphabets.forOrder("no") adds "æøå" as a fourth row under QWERTY.
	return "abcdefghijklmnopqrstuvwxyzæøå";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "erntsilakodgmvfupbhøjyæåcwzxq";
	}

@Override
public
String
	getExtraLetterString()
	{
	// The last five letters of the frequency order.
	return "cqwxz";
	}

}
