/*
 * Hebrew spec: a right-to-left alphabet of 27 letters, where each of the five final forms follows
 * its base letter.
 */
package app.lang;

import app.advert.StringIds;

public
class HebrewLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "he" (42).
	return 42;
	}

@Override
public
String
	getNativeName()
	{
	return "עברית";
	}

@Override
public
String
	getLangCode()
	{
	// "he" has no Alphabets.familyRows case, so forOrder returns the current spec's layout.
	return "he";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_HEBREW;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "אבגדהוזחטיכךלמםנןסעפףצץקרשת";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "יוהלארמבתשנעדכקחפסגטזצםןךףץ";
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
	// A standard Java charset name for single-byte Hebrew text.
	return "windows-1255";
	}

}
