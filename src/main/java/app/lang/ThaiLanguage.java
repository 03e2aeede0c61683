/*
 * Thai: id, names and code, its consonants in alphabet and frequency order, a script weight of 6,
 * and the TIS-620 charset name.
 */
package app.lang;

import app.advert.StringIds;

public
class ThaiLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "th" (33).
	return 33;
	}

@Override
public
String
	getNativeName()
	{
	return "ไทย";
	}

@Override
public
String
	getLangCode()
	{
	return "th";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_THAI;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// All 44 consonants from ก to ฮ; there are no vowel or tone marks in this string.
	return "กขฃคฅฆงจฉชซฌญฎฏฐฑฒณดตถทธนบปผฝพฟภมยรลวศษสหฬอฮ";
	}

@Override
public
String
	getLettersByFrequency()
	{
	// The same 44 consonants in another order, with the obsolete ฃ and ฅ last.
	return "นรกอมงยวดทสลตบคหจปพฟชขถศซผฝฉฐธภฆญฌฎฏฑฒณษฬฮฃฅ";
	}

@Override
public
int
	getScriptWeight()
	{
	return 6;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	// TIS-620 is the single-byte Thai standard encoding.
	return "TIS-620";
	}

}
