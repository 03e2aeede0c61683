package app.lang;

public
abstract class LatinScriptSpec
extends Alphabet
{

/*
The Latin script of Serbo-Croatian (Gaj's alphabet), shared by the Croatian, Bosnian and
Serbo-Croatian specs; the counterpart of CyrillicLanguage.
*/

/*-------------------------------------------------------------*/

@Override
public
String
	getAlphabet()
	{
	return "abcčćdđefghijklmnoprsštuvzž";
	}

@Override
public
String
	getLettersByFrequency()
	{
	return "aioenjrstuklvdmpzgbčšchžćđf";
	}

/*-------------------------------------------------------------*/

@Override
public
String
	getCharset()
	{
	return "ISO-8859-2";  //Central European
	}

}
