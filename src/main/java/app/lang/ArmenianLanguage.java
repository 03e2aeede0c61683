/*
 * Armenian spec: 38 lowercase letters and a UTF-8 charset. Alphabets.familyRows has no "hy" case,
 * so forOrder returns the current spec's layout.
 */
package app.lang;

import app.advert.StringIds;

public
class ArmenianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "hy" (43).
	return 43;
	}

@Override
public
String
	getNativeName()
	{
	return "Հայերեն";
	}

@Override
public
String
	getLangCode()
	{
	return "hy";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_ARMENIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "աբգդեզէըթժիլխծկհձղճմյնշոչպջռսվտրցւփքօֆ";
	}

/**
 * Built by calling getAlphabet, so any edit to the alphabet changes this order with it.
 */
@Override
public
String
	getLettersByFrequency()
	{
	// in alphabetical order
	return getAlphabet();
	}

@Override
public
int
	getScriptWeight()
	{
	return 6;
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
