/*
 * Serbian in Cyrillic: id, names and code, its 30 letters in alphabet and frequency order, and an
 * upper-case alphabet made from the lowercase one.
 */
package app.lang;

import app.advert.StringIds;

public
class SerbianLanguage
extends CyrillicLanguage
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "sr" (23).
	return 23;
	}

@Override
public
String
	getNativeName()
	{
	return "Српски";
	}

@Override
public
String
	getLangCode()
	{
	return "sr";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_SERBIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "абвгдђежзијклљмнњопрстћуфхцчџш";
	}

@Override
public
String
	getUpperAlphabet()
	{
	// Derived by passing getAlphabet through toDisplayString, so a change to the lowercase string
	// carries over here.
	return toDisplayString( getAlphabet() );
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "аиоенртсјвлкдмупзгбчшцњхћжљђфџ";
	}

}
