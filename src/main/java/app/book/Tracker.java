package app.book;

/**
 * Every method does nothing, and getTracker always returns null.
 */
public abstract class Tracker {

	public static AdsRuntime getTracker() {
		return null;
	}

	public static void logSecond(int domainId, int languageIndex) {
	}

	public static void logFirst(int domainId, int actualDomainId) {
	}
}
