/*
 * Callback for numbered, named events, with or without an attached data object.
 */
package app.book;

public interface EventListener {

	void onEventData(int eventCode, String eventName, Object data);

	void onEvent(int eventCode, String eventName);

}
