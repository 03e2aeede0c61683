/*
 * Hungarian spec: 35 single letters, each accented vowel placed after its base, with frequency
 * order, extra letters and charset.
 */
package app.lang;

import app.advert.StringIds;

public
class HungarianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "hu" (9).
	return 9;
	}

@Override
public
String
	getNativeName()
	{
	return "Magyar";
	}

@Override
public
String
	getLangCode()
	{
	return "hu";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_HUNGARIAN;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Alphabets.forOrder("hu") uses QWERTZ rows, which lack á, é, í, ó, ö, ő, ú, ü and ű; those
	// make up the fourth row.
	return "aábcdeéfghiíjklmnoóöőpqrstuúüűvwxyz";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "eatlnskoármzigéydbvhjőfuöpóücíúűxwq";
	}

@Override
public
String
	getExtraLetterString()
	{
	return "qwxy";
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
