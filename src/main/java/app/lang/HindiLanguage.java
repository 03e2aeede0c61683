/*
 * Hindi spec: 11 independent vowels then 33 consonants in Devanagari order, with UTF-8 and no
 * separate frequency order.
 */
package app.lang;

import app.advert.StringIds;

public
class HindiLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "hi" (32).
	return 32;
	}

@Override
public
String
	getNativeName()
	{
	return "हिन्दी";
	}

@Override
public
String
	getLangCode()
	{
	// "hi" has no keyboard family in Alphabets.familyRows.
	return "hi";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_HINDI;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "अआइईउऊऋएऐओऔकखगघङचछजझञटठडढणतथदधनपफबभमयरलवशषसह";
	}

/**
 * Calls getAlphabet instead of copying it, so both stay in step when the alphabet is edited.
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
