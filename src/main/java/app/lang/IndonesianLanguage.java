/*
 * Indonesian spec that keeps the inherited alphabet and charset and adds its names, code and a
 * 26-letter frequency order.
 */
package app.lang;

import app.advert.StringIds;

public
class IndonesianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "id" (21).
	return 21;
	}

@Override
public
String
	getNativeName()
	{
	return "Bahasa Indonesia";
	}

@Override
public
String
	getLangCode()
	{
	// "id" is not in Alphabets.familyRows, so forOrder returns the current spec's layout.
	return "id";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_INDONESIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "anieukrtsmglbdhopycjfwvzxq";
	}

}
