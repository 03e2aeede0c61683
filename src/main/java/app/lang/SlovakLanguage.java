/*
 * Slovak: id, names and code, its 43 letters with their diacritics in alphabet and frequency
 * order, the letters set apart as extra, and the ISO-8859-2 charset name.
 */
package app.lang;

import app.advert.StringIds;

public
class SlovakLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "sk" (27).
	return 27;
	}

@Override
public
String
	getNativeName()
	{
	return "Slovenčina";
	}

@Override
public
String
	getLangCode()
	{
	return "sk";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_SLOVAK;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "aáäbcčdďeéfghiíjklĺľmnňoóôpqrŕsštťuúvwxyýzž";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "oaeinrvtslkdmpujzhcyábíčéžšýťľgôúňfďäóxĺŕwq";
	}

@Override
public
String
	getExtraLetterString()
	{
	// Each of these is in getAlphabet. In getLettersByFrequency, w and q are the last two letters
	// and x is fifth from the end.
	return "qwx";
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
