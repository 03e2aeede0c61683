/*
 * Setting entry whose click opens the storage recovery screen over the main view and whose summary
 * is empty.
 */
package app.settings;

import app.review.RecoverStorageScreen;
import app.screen.ScreenHolder;

public class ManageSubscriptionItem extends BaseSettingItem {

	@Override
	public void onClick() {
		RecoverStorageScreen.show(ScreenHolder.instance.getMainView());
	}

	@Override
	public String getSummary() {
		return "";
	}

}
