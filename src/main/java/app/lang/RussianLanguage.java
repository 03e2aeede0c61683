/*
 * Russian, built on the Cyrillic base: id, native name, code and name text id, with its 32
 * lowercase letters in alphabet order and in frequency order.
 */
package app.lang;

import app.advert.StringIds;

public
class RussianLanguage
extends CyrillicLanguage
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "ru" (6).
	return 6;
	}

@Override
public
String
	getNativeName()
	{
	return "Русский";
	}

@Override
public
String
	getLangCode()
	{
	return "ru";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_RUSSIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Ё is in neither this string nor getLettersByFrequency, which holds the same 32 letters in
	// another order.
	return "абвгдежзийклмнопрстуфхцчшщъыьэюя";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "оеаинтсрвлкмдпуяызьбгчйхжшюцщэфъ";
	}

}
