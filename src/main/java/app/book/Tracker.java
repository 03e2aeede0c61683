/*
 * Stub tracking hooks: getTracker returns null and both log methods do nothing.
 */
package app.book;

import app.advert.EventTracker;

public abstract class Tracker {

	public static EventTracker getTracker() {
		return null;
	}

	public static void logPlayTime(int domainId, int languageIndex) {
	}

	public static void logScore(int domainId, int actualDomainId) {
	}
}
