/*
 * Portuguese spec with the inherited alphabet and charset, a frequency order, extra letters and
 * accented forms.
 */
package app.lang;

import app.advert.StringIds;

public
class PortugueseLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "pt" (13).
	return 13;
	}

@Override
public
String
	getNativeName()
	{
	return "Português";
	}

@Override
public
String
	getLangCode()
	{
	return "pt";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_PORTUGUESE;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "aeosridnmtucplvgqbfhzjxkwy";
	}

@Override
public
String
	getExtraLetterString()
	{
	// The last three letters of the frequency order.
	return "kwy";
	}

@Override
public
String
	getAccentedLetters()
	{
	// Twelve accented forms, ç included; none is in the frequency order.
	return "áâãàçéêíóôõú";
	}

}
