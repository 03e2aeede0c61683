/*
 * Finnish spec: 26 Latin letters plus å, ä and ö, with frequency order and extra letters.
 */
package app.lang;

import app.advert.StringIds;

public
class FinnishLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "fi" (36).
	return 36;
	}

@Override
public
String
	getNativeName()
	{
	return "Suomi";
	}

@Override
public
String
	getLangCode()
	{
	return "fi";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_FINNISH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Alphabets.forOrder("fi") adds "åäö" as a fourth row under QWERTY.
	return "abcdefghijklmnopqrstuvwxyzåäö";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "aitnesloukämrvjhpydögbfcwzåqx";
	}

@Override
public
String
	getExtraLetterString()
	{
	// The last eight letters of the frequency order.
	return "bcfqwxzå";
	}

}
