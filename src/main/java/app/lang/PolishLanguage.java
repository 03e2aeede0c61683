/*
 * Polish spec: the 32 Polish letters followed by q, v and x, which also end the frequency order
 * and form the extra letters.
 */
package app.lang;

import app.advert.StringIds;

public
class PolishLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "pl" (12).
	return 12;
	}

@Override
public
String
	getNativeName()
	{
	return "Polski";
	}

@Override
public
String
	getLangCode()
	{
	return "pl";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_POLISH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Under QWERTZ, Alphabets.forOrder("pl") finds ą, ć, ę, ł, ń, ó, ś, ź and ż missing and puts
	// them in a fourth row.
	return "aąbcćdeęfghijklłmnńoóprsśtuwyzźżqvx";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "aieonzrwsctykdpmuljłbęgąhóśżćfńźqvx";
	}

@Override
public
String
	getExtraLetterString()
	{
	return "qvx";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "ISO-8859-2";
	}

}
