/*
 * Slovenian: id, names and code, and 25 native letters followed by q, w, x and y in both the
 * alphabet and the frequency string. Those four are also returned as extra, and the charset name
 * is ISO-8859-2.
 */
package app.lang;

import app.advert.StringIds;

public
class SlovenianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "sl" (26).
	return 26;
	}

@Override
public
String
	getNativeName()
	{
	return "Slovenščina";
	}

@Override
public
String
	getLangCode()
	{
	return "sl";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_SLOVENIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// q, w, x and y sit after ž rather than in Latin order. They match getExtraLetterString, and
	// getLettersByFrequency ends with them in the same order.
	return "abcčdefghijklmnoprsštuvzžqwxy";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "eaionrsljtvkdpmzbugčhšcfžqwxy";
	}

@Override
public
String
	getExtraLetterString()
	{
	return "qwxy";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "ISO-8859-2";
	}

}
