/*
 * Startup hook: setup takes the application and the ad listener, and initialize takes no
 * arguments.
 */
package app.android;

import android.app.Application;

import app.advert.AdListener2;

public interface AppInitializer
{
	void setup(Application application, AdListener2 adListener2);
	void initialize();
}
