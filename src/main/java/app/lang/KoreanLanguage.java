/*
 * Korean spec built on jamo rather than syllables: 14 consonants then 10 vowels, flagged as not
 * alphabetic.
 */
package app.lang;

import app.advert.StringIds;

public
class KoreanLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "ko" (28).
	return 28;
	}

@Override
public
String
	getNativeName()
	{
	return "한국어";
	}

@Override
public
String
	getLangCode()
	{
	return "ko";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_KOREAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "ㄱㄴㄷㄹㅁㅂㅅㅇㅈㅊㅋㅌㅍㅎㅏㅑㅓㅕㅗㅛㅜㅠㅡㅣ";
	}

/**
 * The same 24 jamo as getAlphabet, reordered.
 */
@Override
public
String
	getLettersByFrequency()
	{
	return "ㅇㄱㅏㅣㄴㅡㄹㅓㅅㄷㅗㅈㅁㅜㅎㅂㅕㅊㅌㅋㅍㅛㅠㅑ";
	}

@Override
public
int
	getScriptWeight()
	{
	// Same weight as the Japanese spec.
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
	// UTF-16BE stores each jamo as two bytes, high byte first.
	return "UTF-16BE";
	}

}
