/*
 * Ukrainian, built on the Cyrillic base: id, names and code, its 33 letters in alphabet and
 * frequency order, and an upper-case alphabet derived from the lowercase string.
 */
package app.lang;

import app.advert.StringIds;

public
class UkrainianLanguage
extends CyrillicLanguage
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "uk" (15).
	return 15;
	}

@Override
public
String
	getNativeName()
	{
	return "Українська";
	}

@Override
public
String
	getLangCode()
	{
	return "uk";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_UKRAINIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Holds ґ, є, і and ї, and none of ъ, ы, э or ё.
	return "абвгґдеєжзиіїйклмнопрстуфхцчшщьюя";
	}

@Override
public
String
	getUpperAlphabet()
	{
	// Passing getAlphabet through toDisplayString keeps the upper-case set in step with the
	// lowercase one.
	return toDisplayString( getAlphabet() );
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "оанівитрескудлмпзяьгбчхйжцшюєщфїґ";
	}

}
