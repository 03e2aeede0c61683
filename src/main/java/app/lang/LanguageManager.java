/*
 * Keeps one lazily created instance that owns a LanguageRegistry and the current language spec.
 * All lookups go through the registry, which builds specs on demand. The current spec is assigned
 * only by setLangCode, so getCurrentSpec returns null, and currentLangCode throws a
 * NullPointerException, until setLangCode has run. Both refuse to run when Settings.isAppServer is
 * set.
 */
package app.lang;

import app.settings.Settings;

public
class LanguageManager
	{
	/*
	Holds the language spec of a client instance.
	Unsupported language codes default to 'en'.
	*/

//---------------------------------------------------------------

public
String
	resolveLangCode( String langCode )
	//Maps a language code to the code of its supported spec.
	{
	// isSupported and findSpec each call registry.getSpec, which builds and registers the spec on
	// its first request.
	if ( isSupported(langCode) )
		{
		// A spec reached through an alias keeps its own code. A differing code therefore means
		// langCode was an alias, and the target spec's code is returned.
		if ( !findSpec(langCode).getLangCode().equals(langCode) )
			//mapping
			return findSpec(langCode).getLangCode();
		else
			return langCode;
		}
	else
		return "en";  //default
	}

public
Alphabet
	findSpec( String langCode )
	{
	return registry.getSpec(langCode);
	}

public
boolean
	isSupported( String langCode )
	{
	if ( registry.getSpec(langCode) != null )
		return true;
	else
		return false;
	}

public static
String
	currentLangCode()
	{
	return getInstance().getCurrentSpec().getLangCode();
	}

public
void
	setLangCode( String langCode )
	{
	if ( Settings.isAppServer )
		{
		System.out.println("App Server cannot call setLangCode");
		throw new RuntimeException();
		}
	Alphabet alph = registry.getSpec( langCode );
	if ( alph == null )
		{
		System.out.println("setLangCode: Lang Code "+langCode+" is not supported, so setting to en");
		alph = registry.getSpec("en"); //fall back to the default
		}
	this.current = alph;
	}

//---------------------------------------------------------------

public
Alphabet
	getCurrentSpec()
	{
	if ( Settings.isAppServer )
		{
		System.out.println("App Server cannot call spec");
		throw new RuntimeException();
		}
	else
		return current;
	}

//---------------------------------------------------------------

public static
LanguageManager
	getInstance()
	{
	if ( instance==null )
		instance = new LanguageManager();
	return instance;
	}

protected static LanguageManager instance;

//---------------------------------------------------------------

protected LanguageRegistry registry;

protected Alphabet current;
	//current language spec

//---------------------------------------------------------------

protected
LanguageManager()
	{
	registry = new LanguageRegistry();
	Alphabet.initialize();
	}

}
