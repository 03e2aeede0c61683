/*
 * Dutch spec that keeps the inherited alphabet and charset, supplying its names, code and a
 * frequency order of 26 letters.
 */
package app.lang;

import app.advert.StringIds;

public
class DutchLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "nl" (4).
	return 4;
	}

@Override
public
String
	getNativeName()
	{
	return "Nederlands";
	}

@Override
public
String
	getLangCode()
	{
	// "nl" falls in the QWERTY group of Alphabets.familyRows.
	return "nl";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_DUTCH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "enatirodslghvkmubpwjzcfxyq";
	}

}
