/*
 * Arabic spec: a 28-letter right-to-left alphabet with its frequency order, name, code and
 * charset. Alphabets.familyRows has no case for "ar", so Alphabets.forOrder("ar") falls back to
 * the current spec's layout.
 */
package app.lang;

import app.advert.StringIds;

public
class ArabicLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "ar" (19).
	return 19;
	}

@Override
public
String
	getNativeName()
	{
	return "العربية";
	}

@Override
public
String
	getLangCode()
	{
	return "ar";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_ARABIC;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "ابتثجحخدذرزسشصضطظعغفقكلمنهوي";
	}

@Override
public
String
	getLettersByFrequency()
	{
	// Holds the same 28 letters as getAlphabet, reordered.
	return "اليمونرتبعهدسقفكحجشطصزخضثذغظ";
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
	return "windows-1256";
	}

}
