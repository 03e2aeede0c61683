/*
 * Serbo-Croatian: only its id, native name, code and name text id are set here, and its letters,
 * frequency order and the rest come unchanged from LatinScriptSpec.
 */
package app.lang;

import app.advert.StringIds;

public
class SerboCroatianLanguage
extends LatinScriptSpec
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "sh" (24).
	return 24;
	}

@Override
public
String
	getNativeName()
	{
	return "Srpskohrvatski";
	}

@Override
public
String
	getLangCode()
	{
	return "sh";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_SERBO_CROATIAN;
	}

/*-------------------------------------------------------------*/

}
