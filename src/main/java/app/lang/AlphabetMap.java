package app.lang;

public
class AlphabetMap
	{
	/*
	The letters of a language spec, each with its index (the letter index kept in grids and tiles).
	*/

	private char[] letters;

//---------------------------------------------------------------

public
AlphabetMap( String alphabet )
	{
	letters = alphabet.toCharArray();
	}

public
int
	size()
	{
	return letters.length;
	}

public
char
	letterAt( int index )
	{
	return letters[index];
	}

public
int
	indexOf( char c )
	//-1 when c is not a letter of the alphabet
	{
	for ( int i=0; i<letters.length; i++ )
		if ( letters[i]==c )
			return i;
	return -1;
	}

public
char[]
	getLetters()
	{
	return letters;
	}

}
