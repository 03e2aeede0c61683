package render;

import app.fonts.FontProvider;

import android.app.Activity;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 Resolves the font names the settings offer to Android typefaces. A font shipped as
 assets/fonts/<name>.ttf is used first; otherwise the name is a system family, so "Sans Serif
 Light" gives sans-serif-light. Names the system does not know give the default family.
 */

public class AndroidFontProvider implements FontProvider {

	public AndroidFontProvider( Activity activity ) {
		this.activity = activity;
	}

	/**
	 * style is a Typeface style such as Typeface.BOLD. Each name and style is resolved once.
	 */
	public Typeface getTypeface( String name, int style ) {
		String key = name + "/" + style;
		Typeface face = typefaces.get( key );
		if ( face == null ) {
			String file = name + ".ttf";
			if ( hasFontAsset( file ) ) {
				face = Typeface.create( Typeface.createFromAsset( activity.getAssets(), "fonts/" + file ), style );
			} else {
				face = Typeface.create( name.toLowerCase().replace( ' ', '-' ), style );
			}
			typefaces.put( key, face );
		}
		return face;
	}

	private boolean hasFontAsset( String file ) {
		try {
			String[] files = activity.getAssets().list( "fonts" );
			return files != null && Arrays.asList( files ).contains( file );
		} catch ( IOException e ) {
			return false;
		}
	}

	private Activity activity;
	private HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
}
