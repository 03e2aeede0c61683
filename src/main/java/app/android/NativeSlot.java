package app.android;

/**
 * A place in the activity's views for a native ad: attach shows the ad held, detach removes it.
 */
public interface NativeSlot
{
	void attach();

	void detach();
}
