/*
 * Tracks when a reminder prompt becomes due and whether it has been turned off, keyed in a
 * settings store by a per-prompt prefix. The constructor records a first-launch time if none is
 * stored yet. isDue holds one day after that time, postpone pushes the time forward, and accept or
 * dismiss set the dont_show_again flag.
 */
package app.settings;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.StringIds;

public class ReminderPrompt {

	private long firstLaunchTime;
	private String prefix;
	private AdTask action;
	private int titleId;
	private int bodyId;
	private String title;
	private String body;

	public ReminderPrompt(String aPrefix, String aTitle, String aBody, int aTitleId, int aBodyId, AdTask anAction, SettingsStore prefs) {
		this.title = aTitle;
		this.body = aBody;
		this.titleId = aTitleId;
		this.bodyId = aBodyId;
		this.action = anAction;
		String sp = PreferencesBase.getSettingsPrefix();
		// The prompt named "Rate" uses the bare settings prefix; others add their name and "_", so
		// "Share" keys become the settings prefix followed by "Share_date_firstlaunch".
		this.prefix = sp + ((aPrefix.equals("Rate")) ? "" : aPrefix + "_");
		firstLaunchTime = prefs.getLong(prefix + "date_firstlaunch", 0);
		if (firstLaunchTime == 0) {
			firstLaunchTime = System.currentTimeMillis();
			prefs.saveLong(prefix + "date_firstlaunch", firstLaunchTime);
		}
	}

	public static boolean shouldShow(String aPrefix, SettingsStore prefs) {
		String effPrefix = aPrefix.equals("") ? aPrefix : aPrefix + "_";
		return !prefs.getBoolean(effPrefix + "dont_show_again", false);
	}

	public boolean isDue(SettingsStore prefs) {
		return System.currentTimeMillis() >= firstLaunchTime + 86400000L;
	}

	public void postpone(SettingsStore prefs) {
		// Stores now plus one day, and isDue adds another day, so the prompt comes due again two
		// days after postponing.
		firstLaunchTime = System.currentTimeMillis() + 86400000L;
		prefs.saveLong(prefix + "date_firstlaunch", firstLaunchTime);
		prefs.commit();
	}

	public void accept(SettingsStore prefs) {
		AppHost.instance.getCache().logEvent(title, body);
		action.execute();
		prefs.saveBoolean(prefix + "dont_show_again", true);
	}

	public String getBody() {
		return body;
	}

	/**
	 * A bodyId of 0 shows the title alone; the exclamation body gives "Title. Body!" and any other
	 * body gives "Title Body".
	 */
	public String getMessage() {
		if (bodyId == 0) {
			return AppHost.instance.getString(titleId);
		} else
			return (bodyId == StringIds.exclamationBody) ? (AppHost.instance.getString(titleId) + ". " + AppHost.instance.getString(bodyId) + "!")
					: (AppHost.instance.getString(titleId) + " " + AppHost.instance.getString(bodyId));
	}

	public void dismiss(SettingsStore prefs) {
		prefs.saveBoolean(prefix + "dont_show_again", true);
	}
}
