/*
 * Latvian spec for the Alphabet base. The inherited basicMode flag chooses between plain letters
 * and the 37-letter Latvian alphabet and frequency order, while getBaseAlphabet always returns the
 * base class alphabet. The byte and rank tables have one entry per letter of the accented
 * frequency order.
 */
package app.lang;

import app.config.CharTypes;
import app.advert.StringIds;

public
class LatvianLanguage
	extends Alphabet
	{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	return 46;
	}

@Override
public
String
	getNativeName()
	{
	return "Latviešu";
	}

@Override
public
String
	getLangCode()
	{
	return "lv";
	  }

/*-------------------------------------------------------------*/

@Override
public
String
	getCapitalsByFrequency()
{
	return "SAIERLNTKODUMPVĀJBZGĪŪĒŠCFŽĶHĻŅČ";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
		{
		if (basicMode) return super.getAlphabet();
		// Outside basic mode this is lowerAlphabet, which places q, w, x and y at the end after ž
		// rather than in Latin order.
		return lowerAlphabet;
		}

@Override
public
String
	getBaseAlphabet()
	{
	return super.getAlphabet();
	}

private static
String
	lowerAlphabet = "aābcčdeēfgģhiījkķlļmnņoprsštuūvzžqwxy";

/*-------------------------------------------------------------*/			
@Override
public
boolean
	isExtraChar(int c)
		{
		return CharTypes.isBasic(c) || c==1 || c==33;
		}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
		// sortOrderPlain is sortOrderAccented with every non-ASCII letter removed, in the same
		// relative order.
		if (basicMode) return sortOrderPlain;
		return sortOrderAccented;
		}

@Override
public
byte[]
	getFrequencyBytes()
{
	return sortOrderBytes;
	}

@Override
public
byte[]
	getFrequencyRanks()
	{
	return sortRanks;
	}

private static
String
	sortOrderAccented = "aiseānkmtojurldšpvīgzēcbļūfķģžņhčqwxy";

private static
String
	sortOrderPlain = "aisenkmtojurldpvgzcbfhqwxy";

/**
 * One entry per letter of sortOrderAccented; ASCII letters appear as themselves at the same
 * positions.
 */
private static byte[]
	sortOrderBytes =
		{
		'a','i','s','e',-32,'n','k','m','t','o','j','u','r','l','d',-71,'p','v',-17,'g','z',-70,'c','b',-74,-2,'f',-13,-69,-66,-15,'h',-24,'q','w','x','y'
		};

/**
 * Each value from 0 to 36 appears once. The leading entries are the indexes in lowerAlphabet of
 * the matching letters of sortOrderAccented: 0 for 'a', 12 for 'i', 25 for 's'.
 */
private static byte[]
	sortRanks =
		{
		0,12,25,6,1,20,15,19,27,22,14,28,24,17,5,26,23,30,13,9,31,7,3,2,18,29,8,16,10,32,21,11,4,33,34,35,36
		};

private static
char[]
	extraLetters =
		{
		'q', 'w', 'x', 'y'
		};

@Override
public
char[]
	getExtraLetters()
	{
	return extraLetters;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "ISO-8859-4";  //Baltic
	}

/*-------------------------------------------------------------*/

@Override
public
boolean
	isDense()
	{
	return false;
	}

/*-------------------------------------------------------------*/

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_LATVIAN;
	}
/*-------------------------------------------------------------*/

	}
