package app.lang;

import java.io.UnsupportedEncodingException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

public
abstract class Alphabet
	{
	/*
	Base of the language specs: alphabet, letter frequency order, charset of the word data and case
	mapping. The defaults are those of English: a plain Latin-script language written in
	ISO-8859-1, left to right.
	*/

	protected boolean basicMode;
		//true: only the plain a to z letters are used

	private AlphabetMap letterMap;

//---------------------------------------------------------------

public static
void
	initialize()
	//called once when LanguageManager starts; the specs need no shared set-up
	{
	}

//---------------------------------------------------------------

public abstract
int
	getLangId();

public abstract
String
	getLangCode();

public abstract
String
	getNativeName();

public abstract
int
	getNameResId();

public
String
	getFallbackLangCode()
	//the code of a related language whose data may stand in for this one; null for none
	{
	return null;
	}

//---------------------------------------------------------------

public
String
	getAlphabet()
	//lowercase letters in alphabetical order
	{
	return "abcdefghijklmnopqrstuvwxyz";
	}

public
String
	getBaseAlphabet()
	{
	return getAlphabet();
	}

public
String
	getUpperAlphabet()
	{
	return toDisplayString( getAlphabet() );
	}

public
String
	getLettersByFrequency()
	//lowercase letters, most frequent first
	{
	return "etaoinsrhldcumfpgwybvkxjqz";
	}

public
String
	getCapitalsByFrequency()
	{
	return toDisplayString( getLettersByFrequency() );
	}

public
byte[]
	getFrequencyBytes()
	//getLettersByFrequency in the charset of the word data
	{
	return encode( getLettersByFrequency() );
	}

public
byte[]
	getFrequencyRanks()
	//for each letter of getLettersByFrequency, its index in getAlphabet
	{
	String freq = getLettersByFrequency();
	String alph = getAlphabet();
	byte[] ranks = new byte[freq.length()];
	for ( int i=0; i<ranks.length; i++ )
		ranks[i] = (byte) alph.indexOf( freq.charAt(i) );
	return ranks;
	}

public
char[]
	getFrequencyChars()
	{
	return getLettersByFrequency().toCharArray();
	}

public
String
	getExtraLetterString()
	//letters of the alphabet that only foreign words use
	{
	return "";
	}

public
char[]
	getExtraLetters()
	{
	return getExtraLetterString().toCharArray();
	}

public
String
	getAccentedLetters()
	{
	return "";
	}

public
String
	getDigraphs()
	{
	return null;
	}

public
AlphabetMap
	getLetterMap()
	{
	if ( letterMap==null )
		letterMap = new AlphabetMap( getAlphabet() );
	return letterMap;
	}

public
ArrayList
	getLetters()
	//a new list of the letters of getAlphabet, as Character
	{
	ArrayList letters = new ArrayList();
	String alph = getAlphabet();
	for ( int i=0; i<alph.length(); i++ )
		letters.add( Character.valueOf(alph.charAt(i)) );
	return letters;
	}

public
PreferenceProvider
	getLayout()
	//the "AtoZ" keyboard: the letters of getAlphabet in alphabetical order, in three rows
	{
	String alph = getAlphabet();
	int perRow = (alph.length()+2) / 3;
	String[] rows = new String[3];
	for ( int i=0; i<3; i++ )
		rows[i] = alph.substring( Math.min(i*perRow, alph.length()), Math.min((i+1)*perRow, alph.length()) );
	return new PreferenceProvider( "AtoZ", rows );
	}

//---------------------------------------------------------------

public
boolean
	isExtraChar( int c )
	//whether the game or product with this id is offered in this language
	{
	return true;
	}

public
boolean
	hasDictionary()
	{
	return true;
	}

public
boolean
	isLeftToRight()
	{
	return true;
	}

public
boolean
	isLetter( char c )
	{
	return Character.isLetter(c);
	}

public
boolean
	isAlphabetic()
	//false for scripts written with ideographs
	{
	return true;
	}

public
boolean
	isDense()
	{
	return true;
	}

public
int
	getScriptWeight()
	//1 Latin, 2 Cyrillic, 3 Greek, 4 Arabic or Hebrew, 5 Chinese, Japanese or Korean, 6 other scripts
	{
	return 1;
	}

public
int[]
	getTierSizes()
	{
	return null;
	}

public
int
	sizeFor( int languageId )
	//how many pack ids, from the pack id rounded down to its hundred, a language pack spans
	{
	return 100;
	}

public
int
	variantFor( int variant )
	//the pack variant used for the chosen variant setting
	{
	return variant;
	}

public
int
	defaultVariant()
	{
	return 0;
	}

public
String
	getCharset()
	{
	return "ISO-8859-1";
	}

//---------------------------------------------------------------

public
char
	normalize( char c )
	//the form letters are stored and compared in: lower case
	{
	return Character.toLowerCase(c);
	}

public
String
	normalize( String s )
	{
	return s.toLowerCase();
	}

public
char
	toUpper( char c )
	{
	return Character.toUpperCase(c);
	}

public
String
	toDisplayString( String s )
	//the form letters are shown in: upper case
	{
	return s.toUpperCase();
	}

public
String
	translate( String s )
	//text as shown in this language; no language here changes it
	{
	return s;
	}

public
int
	findBreakIndex( String text, int near )
	//the word boundary nearest to index near, to split text over two lines; -1 if none
	{
	BreakIterator words = BreakIterator.getWordInstance( new Locale(getLangCode()) );
	words.setText( text );
	int best = -1;
	for ( int b = words.first(); b != BreakIterator.DONE; b = words.next() )
		if ( b > 0 && b < text.length() && (best == -1 || Math.abs(b-near) < Math.abs(best-near)) )
			best = b;
	return best;
	}

//---------------------------------------------------------------

public
byte[]
	encode( String s )
	{
	try
		{
		return s.getBytes( getCharset() );
		}
	catch( UnsupportedEncodingException e )
		{
		e.printStackTrace();
		return null;
		}
	}

protected
String
	decodeStrict( byte[] a, int start, int len )
	throws UnsupportedEncodingException
	{
	return new String( a, start, len, getCharset() );
	}

public
String
	decodeAll( byte[] a )
	{
	return decodeRange( a, 0, a.length );
	}

public
String
	decodeRange( byte[] a, int start, int len )
	{
	try
		{
		return decodeStrict( a, start, len );
		}
	catch( UnsupportedEncodingException e )
		{
		e.printStackTrace();
		return new String( a, start, len );
		}
	}

public
String
	decodeWithKey( byte[] a, int start, int field, byte[] key, boolean number )
	//keyed (hidden) text is not decoded here; null stands for it
	{
	return null;
	}

}
