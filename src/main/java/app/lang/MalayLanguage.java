/*
 * Malay spec for the Alphabet base: it uses plain Latin letters only, so isExtraChar rejects every
 * char. It falls back to "id" and supplies its own tier sizes and letter frequency order.
 */
package app.lang;

import app.advert.StringIds;

public 
class MalayLanguage
extends Alphabet
{

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	return 47;
	}

@Override
public
String
	getNativeName()
	{
	return "Melayu";
	}

@Override
public
String
	getLangCode()
	{
	return "ms";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCapitalsByFrequency()
	{
	return "ANEIRUKGTSLPBMODHJCYWVFZX";
	}

/*-------------------------------------------------------------*/

@Override
public
boolean
	isExtraChar(int c)
	{
	return false;
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getFallbackLangCode()
	{
	// "id" is the code codeForId gives for id 21.
	return "id";
	}

/*-------------------------------------------------------------*/

private static 
int[]
	tierSizes = { 500, 1000, 2000, 3000, 4000, 8000, 12000, 18000, 30000 };

@Override
public
int[]
	getTierSizes()
	{
	// Nine sizes in ascending order, from 500 to 30000.
	return tierSizes;
	}

/*-------------------------------------------------------------*/

private final static
char[]
	sortOrder = 
	{ 
	'a','n','e','i','r','u','k','g','t','s','l','p','b','m','o','d','h','j','c','y','w','v','f','z','x','q'
	};

@Override
public
char[]
	getFrequencyChars()
	{
	// Same order as getCapitalsByFrequency in lowercase, with 'q', which the capitals lack,
	// appended last.
	return sortOrder;
	}	

/*-------------------------------------------------------------*/

@Override
public
int
	getNameResId()
	{
	return StringIds.LANG_MALAY;
	}

/*-------------------------------------------------------------*/

	}
