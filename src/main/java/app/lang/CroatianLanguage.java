/*
 * Croatian spec built on LatinScriptSpec rather than Alphabet, with id 25 and code "hr". It falls
 * back to "sh", which codeForId lists as id 24, and shares the basic-character extra test used by
 * the Catalan and Baltic specs.
 */
package app.lang;

import app.advert.StringIds;
import app.config.CharTypes;

public
class CroatianLanguage
	extends LatinScriptSpec
	{

@Override
public
int
	getLangId()
	{
	return 25;
	}

@Override
public
String
	getLangCode()
	{
	return "hr";
	}

@Override
public
String
	getNativeName()
	{
	return "hrvatski";
	  }

@Override
public
String
	getFallbackLangCode()
	{
	return "sh";
	}

/*-------------------------------------------------------------*/

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_CROATIAN;
	}

/*-------------------------------------------------------------*/
			
@Override
public
boolean
	isExtraChar( int c )
		{
		return CharTypes.isBasic(c) || c==1 || c==33;
		}
				
	}
