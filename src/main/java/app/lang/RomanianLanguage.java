/*
 * Romanian: the id, names and code shown in the language lists, its 31 letters in alphabet order
 * and the same letters in frequency order, the letters set apart as extra, and a charset name.
 */
package app.lang;

import app.advert.StringIds;

public
class RomanianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "ro" (20).
	return 20;
	}

@Override
public
String
	getNativeName()
	{
	return "Română";
	}

@Override
public
String
	getLangCode()
	{
	return "ro";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_ROMANIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "aăâbcdefghiîjklmnopqrsştţuvwxyz";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "eiarntulcosădpmîşfvţbgzhâjxkywq";
	}

@Override
public
String
	getExtraLetterString()
	{
	// Each of these letters is also in getAlphabet, and they are the last four letters of
	// getLettersByFrequency.
	return "kqwy";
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
