/*
 * Greek spec: 24 lowercase letters, frequency order, accented vowels and an ISO-8859-7 charset.
 */
package app.lang;

import app.advert.StringIds;

public
class GreekLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "el" (16).
	return 16;
	}

@Override
public
String
	getNativeName()
	{
	return "Ελληνικά";
	}

@Override
public
String
	getLangCode()
	{
	return "el";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_GREEK;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Each letter is on a GREEK row, and those rows hold exactly 24 keys, so
	// Alphabets.forOrder("el") returns the three rows alone.
	return "αβγδεζηθικλμνξοπρστυφχψω";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "αοιεντσυρπκμληωγδθχφβζξψ";
	}

@Override
public
String
	getAccentedLetters()
	{
	// Eleven accented or diaeresis forms of the vowels.
	return "άέήίόύώϊϋΐΰ";
	}

@Override
public
int
	getScriptWeight()
	{
	return 3;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "ISO-8859-7";
	}

}
