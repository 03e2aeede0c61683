package app.lang;

import app.advert.StringIds;
import java.util.Locale;

public
class TurkishLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to "tr" (14).
	return 14;
	}

@Override
public
String
	getNativeName()
	{
	return "Türkçe";
	}

@Override
public
String
	getLangCode()
	{
	return "tr";
	}

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_TURKISH;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "abcçdefgğhıijklmnoöprsştuüvyzqwx";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "aeinrlıkdmyutsboüşzgçhğvcöpfjqwx";
	}

@Override
public
String
	getExtraLetterString()
	{
	// These are the last three letters of both getAlphabet and getLettersByFrequency.
	return "qwx";
	}

/*-------------------------------------------------------------*/

private static final Locale TURKISH = new Locale("tr");
	//dotted and dotless i: i and İ, ı and I

@Override
public
char
	normalize(char c)
	{
	// Example: 'I' gives 'ı' and 'İ' gives 'i' here, where a root-locale lowercase would turn 'I'
	// into 'i'.
	return String.valueOf(c).toLowerCase(TURKISH).charAt(0);
	}

@Override
public
String
	normalize(String s)
	{
	return s.toLowerCase(TURKISH);
	}

@Override
public
char
	toUpper(char c)
	{
	// Example: 'i' gives 'İ' and 'ı' gives 'I'. Only the first char of the result is kept, so a
	// letter whose upper case is longer than one char loses the rest.
	return String.valueOf(c).toUpperCase(TURKISH).charAt(0);
	}

@Override
public
String
	toDisplayString(String s)
	{
	return s.toUpperCase(TURKISH);
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	// ISO-8859-9 is the single-byte Latin-5 set, which holds ğ, ı, ş and the dotted İ.
	return "ISO-8859-9";
	}

}
