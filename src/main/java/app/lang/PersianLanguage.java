/*
 * Persian spec: a right-to-left alphabet of 32 letters, adding پ, چ, ژ and گ to the Arabic set and
 * using ک and ی.
 */
package app.lang;

import app.advert.StringIds;

public
class PersianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "fa" (30).
	return 30;
	}

@Override
public
String
	getNativeName()
	{
	return "فارسی";
	}

@Override
public
String
	getLangCode()
	{
	// "fa" has no Alphabets.familyRows case, so forOrder returns the current spec's layout.
	return "fa";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_PERSIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "ابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی";
	}

@Override
public
String
	getLettersByFrequency()
	{
	// The same 32 letters, reordered.
	return "ایرنمدوهبتسلشکزفگعخقجپحصچطغضذظثژ";
	}

@Override
public
boolean
	isLeftToRight()
	{
	return false;
	}

@Override
public
int
	getScriptWeight()
	{
	return 4;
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
