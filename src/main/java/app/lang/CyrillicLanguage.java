/*
 * Abstract base for Cyrillic-script languages that fixes the uppercase alphabet, script weight and
 * single-byte charset, and picks case mapping by platform. When AppHost.instance reports iOS, the
 * private helpers shift two fixed char ranges by constant offsets and handle other chars through
 * Java. When the host is null or not iOS, the standard Java case mapping is used directly.
 */
package app.lang;

import app.advert.AppHost;
import app.advert.Platform;
import app.advert.PlatformApi;

public
abstract class CyrillicLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

private
char
	lowerCyrillicChar(char c)
	{
	if ( c>='\u0410' && c<='\u042f' )
		{
		return (char) (c + ('\u0430' - '\u0410'));
		}
	else if ( c>='\u0400' && c<='\u040f' )
		{
		return (char) (c + ('\u0450' - '\u0400'));
		}
	else
		return Character.toLowerCase(c);
	}

private
String
	lowerCyrillicString(String s)
	{
	int len = s.length();
	char[] chars = new char[len];
	for ( int i=0; i<len; i++ )
		{
		char c = s.charAt(i);
		chars[i] = lowerCyrillicChar(c);
		}
	String l = new String(chars);
	return l;
	}

private
char
	upperCyrillicChar(char c)
	{
	if ( c>='\u0430' && c<='\u044f' )
		{
		return (char) (c - ('\u0430' - '\u0410'));
		}
	else if ( c>='\u0450' && c<='\u045f' )
		{
		return (char) (c - ('\u0450' - '\u0400'));
		}
	else
		{
		// Chars outside both ranges go through String.toUpperCase, which uses the default locale
		// and can return more than one char (for example "ß" gives "SS"). Only the first char is
		// kept.
		char[] tmp = new char[] { c };
		String uc = new String(tmp).toUpperCase();
		return uc.charAt(0);
		}
	}

private
String
	upperCyrillicString(String s)
	{
	int len = s.length();
	char[] chars = new char[len];
	for ( int i=0; i<len; i++ )
		{
		char c = s.charAt(i);
		chars[i] = upperCyrillicChar(c);
		}
	String l = new String(chars);
	return l;
	}


@Override
public
String
	getUpperAlphabet()
	{
return "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f";
}

@Override
public
int
	getScriptWeight()
	{ return 2; }

@Override
public
char
	normalize(char c)
	{
	PlatformApi host = AppHost.instance;
	if ( host != null && host.getPlatform() == Platform.IOS )
		{
		//iOS uses the explicit Cyrillic case mapping
		return lowerCyrillicChar(c);
		}
	else
		return Character.toLowerCase(c);
	}

@Override
public
String
	normalize(String s)
	{
	// On the non-iOS path, String.toLowerCase applies the default locale, whereas normalize(char)
	// uses the locale-free Character.toLowerCase.
	PlatformApi host = AppHost.instance;
	if ( host != null && host.getPlatform() == Platform.IOS )
		{
		return lowerCyrillicString(s);
		}
	else
		return s.toLowerCase();
	}

@Override
public
char
	toUpper(char c)
	{
	PlatformApi host = AppHost.instance;
	if ( host != null && host.getPlatform() == Platform.IOS )
		return upperCyrillicChar(c);
	else
		return Character.toUpperCase(c);
	}

@Override
public
String
	toDisplayString(String s)
	{
	PlatformApi host = AppHost.instance;
	if ( host != null && host.getPlatform() == Platform.IOS )
		{
		return upperCyrillicString(s);
		}
	else
		return s.toUpperCase();
	}

@Override
public
String
	getCharset()
	{
	return "Windows-1251";  //one byte
	}

}
