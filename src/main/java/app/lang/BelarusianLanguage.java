/*
 * Belarusian Cyrillic spec: 32 letters, including і and ў, with their frequency order.
 */
package app.lang;

import app.advert.StringIds;

public
class BelarusianLanguage
extends CyrillicLanguage
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "be" (39).
	return 39;
	}

@Override
public
String
	getNativeName()
	{
	return "Беларуская";
	}

@Override
public
String
	getLangCode()
	{
	// "be" has no case in Alphabets.familyRows, so forOrder gives the current spec's layout.
	return "be";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_BELARUSIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "абвгдеёжзійклмнопрстуўфхцчшыьэюя";
	}

@Override
public
String
	getUpperAlphabet()
	{
	// Derived from getAlphabet through toDisplayString, so only the lowercase string needs
	// editing.
	return toDisplayString( getAlphabet() );
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "аоенірсклтвдмзпяшуьчыбгйцхжюўэёф";
	}

}
