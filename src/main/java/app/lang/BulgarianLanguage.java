/*
 * Bulgarian Cyrillic spec of 30 letters with their frequency order and uppercase form.
 */
package app.lang;

import app.advert.StringIds;

public
class BulgarianLanguage
extends CyrillicLanguage
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "bg" (22).
	return 22;
	}

@Override
public
String
	getNativeName()
	{
	return "Български";
	}

@Override
public
String
	getLangCode()
	{
	return "bg";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_BULGARIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Alphabets.forOrder("bg") checks these against the LJNJERTZ rows; й, щ, ъ, ь, ю and я are
	// missing there, so they form a fourth row "йщъьюя".
	return "абвгдежзийклмнопрстуфхцчшщъьюя";
	}

@Override
public
String
	getUpperAlphabet()
	{
	return toDisplayString( getAlphabet() );
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "аоиетнврслкдпмзгбяъчйужцшхщфью";
	}

}
