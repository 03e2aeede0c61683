package app.android;

import android.app.Application;

import app.advert.AppOpenAdGate;
import app.advert.ConsentListener;

/**
 * Starts the ads SDK (setup) and its app open ads (attachApplication); handleEvent passes an
 * instruction on to the consent controller.
 */
public interface AdsModule
{
	void handleEvent(int instruction);

	void attachApplication(Application application, AppOpenAdGate settings);

	void setup(ConsentListener listener);
}
