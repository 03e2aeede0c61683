/*
 * Estonian spec whose alphabet puts š, z, ž after s and õ, ä, ö, ü, x, y after w.
 */
package app.lang;

import app.advert.StringIds;

public
class EstonianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "et" (41).
	return 41;
	}

@Override
public
String
	getNativeName()
	{
	return "Eesti";
	}

@Override
public
String
	getLangCode()
	{
	return "et";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_ESTONIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// With the QWERTY rows from Alphabets.forOrder("et"), the letters š, ž, õ, ä, ö and ü are
	// missing and become a fourth row.
	return "abcdefghijklmnopqrsšzžtuvwõäöüxy";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "aeistlunkmrodvgphjäõöübfcšzžwxyq";
	}

@Override
public
String
	getExtraLetterString()
	{
	// The last nine letters of the frequency order.
	return "cfqwxyšzž";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "ISO-8859-15";
	}

}
