/*
 * Gives the application's version name.
 */
package app.version;

public abstract class Version {

    public static String getVersion() {
		try {
        return app.settings.Settings.getAppSettings().versionName;
		}
		catch (NoClassDefFoundError e) {
			return null;
		}
    }

}
