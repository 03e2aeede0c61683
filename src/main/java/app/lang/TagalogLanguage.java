/*
 * Tagalog: id, names and code, and a frequency order of the 26 basic Latin letters. getAlphabet is
 * not overridden, so the alphabet comes from Alphabet.
 */
package app.lang;

import app.advert.StringIds;

public
class TagalogLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "tl" (34).
	return 34;
	}

@Override
public
String
	getNativeName()
	{
	return "Tagalog";
	}

@Override
public
String
	getLangCode()
	{
	return "tl";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_TAGALOG;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "anigtomlsyukbepdrhwcfjvqxz";
	}

}
