/*
 * Japanese spec: 46 basic hiragana, without voiced or small kana, flagged as not alphabetic and
 * stored as UTF-16BE.
 */
package app.lang;

import app.advert.StringIds;

public
class JapaneseLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "ja" (31).
	return 31;
	}

@Override
public
String
	getNativeName()
	{
	return "日本語";
	}

@Override
public
String
	getLangCode()
	{
	return "ja";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_JAPANESE;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん";
	}

/**
 * Reuses getAlphabet, so the list order above serves as the frequency order too.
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
	return 5;
	}

@Override
public
boolean
	isAlphabetic()
	{
	return false;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	// UTF-16BE writes each of these letters as two bytes, high byte first.
	return "UTF-16BE";
	}

}
