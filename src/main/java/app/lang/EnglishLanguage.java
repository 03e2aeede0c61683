/*
 * English spec that overrides only the id, names and code, taking everything else from Alphabet.
 */
package app.lang;

import app.advert.StringIds;

public
class EnglishLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "en" (99).
	return 99;
	}

@Override
public
String
	getNativeName()
	{
	return "English";
	}

@Override
public
String
	getLangCode()
	{
	// "en" is in the QWERTY group of Alphabets.familyRows and is the code LangOptions.resolve
	// falls back to.
	return "en";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_ENGLISH;
	}

/*-------------------------------------------------------------*/

}
