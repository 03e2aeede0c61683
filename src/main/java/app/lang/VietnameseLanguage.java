/*
 * Vietnamese: id, names and code, its 29 base letters in alphabet and frequency order, and the
 * UTF-8 charset name.
 */
package app.lang;

import app.advert.StringIds;

public
class VietnameseLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "vi" (35).
	return 35;
	}

@Override
public
String
	getNativeName()
	{
	return "Tiếng Việt";
	}

@Override
public
String
	getLangCode()
	{
	return "vi";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_VIETNAMESE;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Base letters only: there is no f, j, w or z and no tone-marked form, so letters such as ế
	// and ệ in the native name are outside this set.
	return "aăâbcdđeêghiklmnoôơpqrstuưvxy";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "nhtiacgouêmlđdrvsykbpơưăâôexq";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "UTF-8";
	}

}
