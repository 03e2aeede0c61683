/*
 * Supplies Catalan data to the shared Alphabet base: numeric id, codes, letter orders by
 * frequency, extra and accented letters, and the name resource id.
 */
package app.lang;

import app.advert.StringIds;
import app.config.CharTypes;

public
class CatalanLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// 40 is the id that LanguageRegistry.codeForId maps back to "ca".
	return 40;
	}

@Override
public
String
	getNativeName()
	{
	return "Català";
	  }

@Override
public
String
	getLangCode()
	{
	return "ca";
	  }

/*-------------------------------------------------------------*/

@Override
public
String
	getCapitalsByFrequency()
	{
	// The capitals include accented forms. The lowercase list from getLettersByFrequency holds
	// only the 26 plain letters.
	return "AERLITSONCDUPMGBÀFVXÓÍÒÈQHJYÚZÇ";
	}

/*-------------------------------------------------------------*/

@Override
public
boolean
	isExtraChar(int c)
	{
	return CharTypes.isBasic(c) || c==1 || c==33; }

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
	return "earisntolucmdpgvbfxzqjhykw";
	  }

/*-------------------------------------------------------------*/

@Override
public
char[]
	getExtraLetters()
	{
	// k and w are the last two letters of getLettersByFrequency, so the extra letters are the
	// least frequent ones.
	return extraLetters;
	}

/*-------------------------------------------------------------*/

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_CATALAN;
	}

/*-------------------------------------------------------------*/

private static char[] extraLetters =
	{
	'k', 'w',
	};

/*-------------------------------------------------------------*/

@Override
public
String
	getAccentedLetters()
	//accented letters
	{
	return "àéèíïóòúüç";
	}

}
