/*
 * Builds analytics events on a tracker object created by a subclass. Each log method creates a
 * fresh tracker, sets one string property on it and sends it under the event name.
 */
package app.advert;

import app.settings.Settings;

public abstract class EventTracker {

    /**
     * The property name is the event name itself.
     */
    public void logEvent(String s, String s1) {
        Object tracker = createTracker();
        setStringProperty(tracker, s, s1);
        sendEvent(tracker, s);
    }

    /**
     * Appends an underscore and the current game ID to the value, so "win" becomes "win_" followed
     * by the ID.
     */
    public void logEventWithLevel(String s, String s1) {
        Object tracker = createTracker();
        setStringProperty(tracker, s, s1 + "_" + Settings.getGameInfo().id);
        sendEvent(tracker, s);
    }

    /**
     * Sets the property "game" to the current game ID.
     */
    public void logGameEvent(String s) {
        Object tracker = createTracker();
        setStringProperty(tracker, "game", Settings.getGameInfo().id);
        sendEvent(tracker, s);
    }

    public abstract Object createTracker();
    public abstract void setIntProperty(Object obj, String s, int i);
    public abstract void setStringProperty(Object obj, String s, String s1);
    public abstract void sendEvent(Object obj, String s);
    public abstract void trackScreen(String screenName);
    public abstract void setUserId(String userId);
    public abstract void setProperty(String key, String value);
    public abstract void setIntEventProperty(String s, String s1, int i);
}
