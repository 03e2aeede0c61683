/*
 * Lithuanian spec for the Alphabet base, using the same basicMode switch between plain and
 * accented alphabets and frequency orders. Text goes through ISO-8859-2 with a substitution layer:
 * encode swaps four Lithuanian letters for Latin-1 accented letters before getBytes, and the
 * decode methods swap them back after building the String.
 */
package app.lang;

import java.io.UnsupportedEncodingException;
import app.advert.StringIds;
import app.config.CharTypes;

public
class LithuanianLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	return 45;
	}

@Override
public
String
	getNativeName()
	{
	return "Lietuvių";
	}

@Override
public
String
	getLangCode()
	{
	return "lt";
	  }

/*-------------------------------------------------------------*/

@Override
public
String
	getCapitalsByFrequency()
	{
	return "ASIRNLKOTEUĖPDVMBGJŠYŽŪZFČCH";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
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

/**
 * Outside basic mode this is lowerAlphabet, where y sits right after į and q, w and x come last.
 */
private static
String
	lowerAlphabet = "aąbcčdeęėfghiįyjklmnoprsštuųūvzžqwx";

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
	sortOrderAccented = "iasnetuomrkpvgdėjlšybžįąčųęūzfchqwx";

private static
String
	sortOrderPlain =
	"iasnetuomrkpvgdjlybzfchqwx";

/**
 * One entry per letter of sortOrderAccented; ASCII letters appear as themselves at the same
 * positions.
 */
private static byte[]
	sortOrderBytes =
		{
		'i','a','s','n','e','t','u','o','m','r','k','p','v','g','d',-23,'j','l',-71,'y','b',-66,-19,-79,-24,-6,-22,-4,'z','f','c','h','q','w','x'
		};

/**
 * Each value from 0 to 34 appears once. The leading entries index lowerAlphabet for the matching
 * letters of sortOrderAccented: 12 for 'i', 0 for 'a', 23 for 's'.
 */
private static byte[]
	sortRanks =	{12,0,23,19,6,25,26,20,18,22,16,21,29,10,5,8,15,17,24,14,2,31,13,1,4,27,7,28,30,9,3,11,32,33,34};

private static
char[]
	extraLetters =
		{
		'q', 'w', 'x'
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
	return "ISO-8859-2";  //Central European
	}

private
String
toStorageForm(String s)
	{
	//maps accented Latin-1 letters to the Lithuanian letters
	if ( s.indexOf('é') >= 0 ) s = s.replace('é', 'ė');
	if ( s.indexOf('í') >= 0 ) s = s.replace('í', 'į');
	if ( s.indexOf('ú') >= 0 ) s = s.replace('ú', 'ų');
	if ( s.indexOf('ü') >= 0 ) s = s.replace('ü', 'ū');
	return s;
	}

private
String
fromStorageForm(String s)
	{
	//reverse of toStorageForm
	if ( s.indexOf('ė') >= 0 ) s = s.replace('ė', 'é');
	if ( s.indexOf('į') >= 0 ) s = s.replace('į', 'í');
	if ( s.indexOf('ų') >= 0 ) s = s.replace('ų', 'ú');
	if ( s.indexOf('ū') >= 0 ) s = s.replace('ū', 'ü');

	return s;
	}

@Override
public
byte[]
encode( String s )
	{
	try
		{
		// fromStorageForm runs first, so "ė" is encoded as the byte for 'é' and decodes back to
		// "ė". Text that already holds 'é' also comes back as 'ė'. An unsupported charset yields
		// null.
		return fromStorageForm(s).getBytes( getCharset() );
		}
	catch( UnsupportedEncodingException e )
		{
		e.printStackTrace();
		return null;
		}
	}

/*-------------------------------------------------------------*/
@Override
protected
String
decodeStrict( byte[] a, int start, int len )
	throws UnsupportedEncodingException
	{
	// Unlike decodeAll and decodeRange, this method lets an unsupported charset exception reach
	// the caller.
	return toStorageForm(new String(a, start, len, getCharset()));
	}

@Override
public
String
	decodeAll( byte[] a )
	{
	try {
		return toStorageForm(new String(a, getCharset()));
    	}
    	catch(java.io.UnsupportedEncodingException x )
    		{
    		x.printStackTrace();
    		// This fallback decodes with the platform default charset and skips toStorageForm;
    		// decodeRange's fallback still applies it.
    		return new String( a );
    		}
	}

@Override
public
String
decodeRange(byte[] a, int start, int len)
	{
  try {
	return toStorageForm(new String( a, start, len, getCharset() ));
	} 
	catch(java.io.UnsupportedEncodingException x )
		{
		x.printStackTrace();
		return toStorageForm(new String( a, start, len ));
		}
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
	return StringIds.LANG_LITHUANIAN;
	}

/*-------------------------------------------------------------*/

}
