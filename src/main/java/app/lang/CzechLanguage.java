/*
 * Czech spec for the Alphabet base. The inherited basicMode flag switches the alphabet and the
 * frequency order between plain ASCII letters and the full 41-letter Czech set, while
 * getBaseAlphabet always returns the base class alphabet. The byte and rank tables each have one
 * entry per letter of the accented frequency order.
 */
package app.lang;

import app.advert.StringIds;
import app.config.CharTypes;

public
class CzechLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	return 7;
	}

@Override
public
String
	getNativeName()
	{
	return "čeština";
	}

@Override
public
String
	getLangCode()
	{
	return "cs";
	}

private final static String[] sectionTitles =
	{
	"výslovnost",
	"dělení",
	"předchozí/následující",
	"etymologie",
	"překlady",
	};

/*-------------------------------------------------------------*/

@Override
public
String
	getCapitalsByFrequency()
	{
	return "AKOELRNTSIVPÁBMDUÍCHČYŠÝŘJZŽĚÉGFŮŇĎÓXŤÚ";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	// Outside basic mode this is lowerAlphabet, where each accented letter directly follows its
	// base letter, e.g. "č" after "c" and "ě" after "é".
	if (basicMode) return super.getAlphabet();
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
	lowerAlphabet = "aábcčdďeéěfghiíjklmnňoópqrřsštťuúůvwxyýzž";

/*-------------------------------------------------------------*/

@Override
public
boolean
	isExtraChar(int c)
	{
	// Accepts extended chars as CharTypes classes them, not only basic ones as in the Catalan,
	// Croatian and Baltic specs.
	return CharTypes.isBasic(c) || CharTypes.isExtended(c);
	}

/*-------------------------------------------------------------*/

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_CZECH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getLettersByFrequency()
	{
		// sortOrderPlain is sortOrderAccented with every non-ASCII letter removed, so both keep
		// the same relative order.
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
	sortOrderAccented = "oenavltimírupskdhcázjyřýěšébčžůgfňúxťóďwq";

private static
String
	sortOrderPlain = "oenavltimrupskdhczjybgfxwq";

/**
 * One entry per letter of sortOrderAccented, in the same order. The ASCII letters appear as
 * themselves at matching positions.
 */
private static byte[]
	sortOrderBytes =
		{
		'o','e','n','a','v','l','t','i','m',-19,'r','u','p','s','k','d','h','c',-31,'z','j','y',-8,-3,-20,-71,-23,'b',-24,-66,-7,'g','f',-14,-6,'x',-69,-13,-17,'w','q'
		};

/**
 * Holds each value from 0 to 40 exactly once, one per position of the accented frequency order.
 */
private static byte[]
	sortRanks =	{21,7,19,0,33,17,28,13,18,14,24,30,23,26,16,5,12,3,1,38,15,36,25,37,9,27,8,2,4,39,32,11,10,20,31,35,29,22,6,34,40};

private static
String
	extraLetters = "qw";

@Override
public
String
	getExtraLetterString()
	{
	return extraLetters;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "ISO-8859-2";  //Central European
	}

@Override
public
String
	getDigraphs()
	{
	return null;
	}

@Override
public
boolean
	isDense()
	{
	return false;
	}

}
