/*
 * Bosnian spec using LatinScriptSpec's alphabet, frequency order and charset; it adds its id,
 * names, code and a fallback.
 */
package app.lang;

import app.advert.StringIds;

public
class BosnianLanguage
extends LatinScriptSpec
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "bs" (49).
	return 49;
	}

@Override
public
String
	getNativeName()
	{
	return "Bosanski";
	}

@Override
public
String
	getLangCode()
	{
	return "bs";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_BOSNIAN;
	}

@Override
public
String
	getFallbackLangCode()
	{
	// "sh" is in the QWERTZ group of Alphabets.familyRows; "bs" is in none.
	return "sh";
	}

/*-------------------------------------------------------------*/

}
