/*
 * Urdu: id, names and code, and its letters in alphabet order, which also serve as the frequency
 * order. It also sets right-to-left direction, a script weight of 4 and the UTF-8 charset name.
 */
package app.lang;

import app.advert.StringIds;

public
class UrduLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "ur" (48).
	return 48;
	}

@Override
public
String
	getNativeName()
	{
	return "اردو";
	}

@Override
public
String
	getLangCode()
	{
	return "ur";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_URDU;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "ابپتٹثجچحخدڈذرڑزژسشصضطظعغفقکگلمنوہھءیے";
	}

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
boolean
	isLeftToRight()
	{
	// False, because Urdu is written right to left.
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
	// UTF-8, a multi-byte encoding, holds all of these Arabic-script letters.
	return "UTF-8";
	}

}
