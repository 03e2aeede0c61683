/*
 * Maps language codes and numeric ids to Alphabet specs, building each spec on first request and
 * caching it under its own code. getSpec checks the cache first. On a miss it asks AssetCache for
 * an alias and either follows it or builds the spec through createSpec, whose register call stores
 * the result. codeForId and the id tests translate the numeric ids returned by the specs'
 * getLangId into codes.
 */
package app.lang;

import java.util.HashMap;
import app.core.AssetCache;

public
class LanguageRegistry
	{

	/**
	 * Raw map from language code to Alphabet; getSpec casts values back when reading.
	 */
	HashMap specsByCode = new HashMap<>();

	/*--------------------------------------------------------------*/

private
Alphabet
	register( Alphabet alph )
	{
	// The key is the spec's own code, not the requested one, so later requests for that code hit
	// the cache.
	specsByCode.put( alph.getLangCode(), alph );
	return alph;
	}

public static
String
	codeForId( int id )
	//maps a numeric language id to its language code
	{
	// Ids 0 and 99 both give "en", ids 1 to 51 each give one code, and any other id gives null;
	// for example codeForId(52) returns null.
	switch( id )
		{
		case 0: //default
		case 99:
			return "en";
		case 1:
			return "fr";
		case 2:
			return "de";
		case 3:
			return "es";
		case 4:
			return "nl";
		case 5:
			return "it";
	case 6:
		return "ru";
	case 7:
		return "cs";
	case 8:
		return "da";
	case 9:
		return "hu";
	case 10:
		return "la";
	case 11:
		return "no";
	case 12:
		return "pl";
	case 13:
		return "pt";
	case 14:
		return "tr";
	case 15:
		return "uk";
	case 16:
		return "el";
	case 17:
		return "sv";
	case 18:
		return "simple";
	case 19:
		return "ar";
	case 20:
		return "ro";
	case 21:
		return "id";
	case 22:
		return "bg";
	case 23:
		return "sr";
	case 24:
		return "sh";
	case 25:
		return "hr";
	case 26:
		return "sl";
	case 27:
		return "sk";
			
	case 28:
		return "ko";
	case 29:
		return "zh";
	case 30:
		return "fa";
	case 31:
		return "ja";
	case 32:
		return "hi";
	case 33:
		return "th";
	case 34:
		return "tl";
	case 35:
		return "vi";
	case 36:
		return "fi";
	case 37:
		return "af";
	case 38:
		return "az";
	case 39:
		return "be";
	case 40:
		return "ca";
	case 41:
		return "et";
	case 42:
		return "he";
	case 43:
		return "hy";
	case 44:
		return "ka";
	case 45:
		return "lt";
	case 46:
		return "lv";
	case 47:
		return "ms";
	case 48:
		return "ur";
	case 49:
		return "bs";
	case 50:
		return "sq";
	case 51:
		return "gl";

		default:
			return null;
			
		}
	}

public static
boolean
	isZeroId( int id )
	{
	return id==0;
	}

public static
boolean
	isFrenchId( int id )
	{
	return id==1;
	}

public static
boolean
	isEnglishId( int id )
	{
	// Only 99 counts here, although codeForId also maps 0 to "en".
	return id==99;
	}

/*--------------------------------------------------------------*/

Alphabet
	createSpec( String langCode )
	{
	// Every call builds a new spec and registers it, replacing any cached spec for the same code;
	// getSpec calls this only after a cache miss. Each code codeForId can return has a branch
	// here, and an unknown code returns null without touching the map. The "la" and "simple" specs
	// are ConfigurableLanguage objects whose last argument, 10 or 18, is the id codeForId maps to
	// that code.
	if ( langCode.equals("en") )
		return register( new EnglishLanguage() );
	else if ( langCode.equals("fr") )
		return register( new FrenchLanguage() );
	else if ( langCode.equals("de") )
		return register( new GermanLanguage() );
	else if ( langCode.equals("es") )
		return register( new SpanishLanguage() );
	else if ( langCode.equals("nl") )
		return register( new DutchLanguage() );
	else if ( langCode.equals("it") )
		return register( new ItalianLanguage() );
	else if ( langCode.equals("ru") )
		return register( new RussianLanguage() );
	else if ( langCode.equals("cs") )
		return register( new CzechLanguage() );
	else if ( langCode.equals("da") )
		return register( new DanishLanguage() );
	else if ( langCode.equals("hu") )
		return register( new HungarianLanguage() );
	
	else if ( langCode.equals("la") )
		return register( new ConfigurableLanguage("la", "Latin", "Latine", "Latin", 10) );
	
	else if ( langCode.equals("pl") )
		return register( new PolishLanguage() );
	else if ( langCode.equals("pt") )
		return register( new PortugueseLanguage() );
	else if ( langCode.equals("tr") )
		return register( new TurkishLanguage() );
	else if ( langCode.equals("uk") )
		return register( new UkrainianLanguage() );
	else if ( langCode.equals("el") )
		return register( new GreekLanguage() );
	else if ( langCode.equals("sv") )
		return register( new SwedishLanguage() );
	
	else if ( langCode.equals("ar") )
		return register( new ArabicLanguage() );	
	else if ( langCode.equals("simple") )
		return register( new ConfigurableLanguage("simple", "Simple", "Simple", "#simple_language", 18) );
	else if ( langCode.equals("ro") )
		return register( new RomanianLanguage() );
	else if ( langCode.equals("id") )
		return register( new IndonesianLanguage() );
	else if ( langCode.equals("bg") )
		return register( new BulgarianLanguage() );
	else if ( langCode.equals("sr") )
		return register( new SerbianLanguage() );
	else if ( langCode.equals("sh") )
		return register( new SerboCroatianLanguage() );
	else if ( langCode.equals("hr") )
		return register( new CroatianLanguage() );
	else if ( langCode.equals("sl") )
		return register( new SlovenianLanguage() );
	else if ( langCode.equals("sk") )
		return register( new SlovakLanguage() );

	else if ( langCode.equals("ko") )
		return register( new KoreanLanguage() );
	else if ( langCode.equals("zh") )
		return register( new ChineseLanguage() );
	else if ( langCode.equals("fa") )
		return register( new PersianLanguage() );
	else if ( langCode.equals("ja") )
		return register( new JapaneseLanguage() );
	
	else if ( langCode.equals("hi") )
		return register( new HindiLanguage() );
	else if ( langCode.equals("th") )
		return register( new ThaiLanguage() );
	else if ( langCode.equals("tl") )
		return register( new TagalogLanguage() );
	else if ( langCode.equals("vi") )
		return register( new VietnameseLanguage() );
	else if ( langCode.equals("no") )
		return register( new NorwegianLanguage() );
	else if ( langCode.equals("fi") )
		return register( new FinnishLanguage() );
	else if ( langCode.equals("af") )
		return register( new AfrikaansLanguage() );
	else if ( langCode.equals("az") )
		return register( new AzerbaijaniLanguage() );
	else if ( langCode.equals("be") )
		return register( new BelarusianLanguage() );
	else if ( langCode.equals("ca") )
		return register( new CatalanLanguage() );
	else if ( langCode.equals("et") )
		return register( new EstonianLanguage() );
	else if ( langCode.equals("he") )
		return register( new HebrewLanguage() );
	else if ( langCode.equals("hy") )
		return register( new ArmenianLanguage() );
	else if ( langCode.equals("ka") )
		return register( new GeorgianLanguage() );
	else if ( langCode.equals("lt") )
		return register( new LithuanianLanguage() );
	else if ( langCode.equals("lv") )
		return register( new LatvianLanguage() );
	else if ( langCode.equals("ms") )
		return register( new MalayLanguage() );
	
	else if ( langCode.equals("ur") )
		return register( new UrduLanguage() );
	else if ( langCode.equals("bs") )
		return register( new BosnianLanguage() );
	else if ( langCode.equals("sq") )
		return register( new AlbanianLanguage() );
	else if ( langCode.equals("gl") )
		return register( new GalicianLanguage() );
	else
		return null;
	}

protected
Alphabet
	getSpec( String langCode )
	/*
	Supports aliasing of language codes.
	*/
	{
	// A cache hit returns immediately; only a miss consults AssetCache.
	Alphabet spec = (Alphabet) specsByCode.get( langCode );
	// Because specs are cached under their own code, an alias code never enters the map, so every
	// lookup of an alias goes through AssetCache again.
	if ( spec == null )
		{
		// If AssetCache returns the same code there is no alias, and the spec is built. Otherwise
		// the lookup repeats with the redirect code, which may itself be cached, aliased again or
		// built.
		String redirectCode = AssetCache.getInstance().aliasFor( langCode );
		if ( redirectCode.equals(langCode) )
			return createSpec( langCode );
		else
			return getSpec( redirectCode );
		}
	else
		return spec;
	}

}
