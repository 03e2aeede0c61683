/*
 * Azerbaijani spec on top of TurkishLanguage, replacing its alphabet, frequency order, extra
 * letters and charset.
 */
package app.lang;

import app.advert.StringIds;

public
class AzerbaijaniLanguage
extends TurkishLanguage
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "az" (38).
	return 38;
	}

@Override
public
String
	getNativeName()
	{
	return "Azərbaycanca";
	}

@Override
public
String
	getLangCode()
	{
	return "az";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_AZERBAIJANI;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// All 32 letters appear in the QUERTY rows, so Alphabets.forOrder("az") adds no fourth row and
	// returns just those three.
	return "abcçdeəfgğhxıijkqlmnoöprsştuüvyz";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "aəiılnremdksuybtqzgşohçüğvöcxpfj";
	}

@Override
public
String
	getExtraLetterString()
	{
	// Empty, overriding what TurkishLanguage gives.
	return "";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "UTF-8";
	}

}
