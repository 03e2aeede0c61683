/*
 * Forwards posted runnables to the held activity's runOnUiThread, which runs them immediately when
 * already on the UI thread.
 */
package app.android;

import android.app.Activity;

import app.advert.UiThreadExecutor;

public class UiThreadRunner implements UiThreadExecutor
{
	private Activity activity;

	public UiThreadRunner(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void post(Runnable runnable)
	{
		this.activity.runOnUiThread(runnable);
	}
}
