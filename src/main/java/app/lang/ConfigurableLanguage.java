package app.lang;

public
class ConfigurableLanguage
extends Alphabet
{

/*
A Latin-script spec given by its code, names and id, with the default alphabet ("la", "simple").
It has no string id for its name; nameKey names it instead.
*/

private String code;
private String name;
	//English name
private String nativeName;
private String nameKey;
private int id;

/*-------------------------------------------------------------*/

public
ConfigurableLanguage( String code, String name, String nativeName, String nameKey, int id )
	{
	this.code = code;
	this.name = name;
	this.nativeName = nativeName;
	this.nameKey = nameKey;
	this.id = id;
	}

/*-------------------------------------------------------------*/

@Override
public
int
	getLangId()
	{
	// Must equal the id that codeForId maps to the code.
	return id;
	}

@Override
public
String
	getLangCode()
	{
	return code;
	}

@Override
public
String
	getNativeName()
	{
	return nativeName;
	}

@Override
public
int
	getNameResId()
	{
	return 0;
	}

}
