/*
 * Danish spec: Latin letters plus æ, ø, å, with frequency order and extra letters.
 */
package app.lang;

import app.advert.StringIds;

public
class DanishLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "da" (8).
	return 8;
	}

@Override
public
String
	getNativeName()
	{
	return "Dansk";
	}

@Override
public
String
	getLangCode()
	{
	return "da";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_DANISH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Under Alphabets.forOrder("da") the QWERTY rows lack æ, ø and å, so they become a fourth row
	// "æøå".
	return "abcdefghijklmnopqrstuvwxyzæøå";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "erntidlsaogkmfvubpæhøjåycwzxq";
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
