/*
 * Applies a loader progress value posted by DownloadCallback: it goes to the open dialog, or into
 * downloadPercent for the row bar. The screen is then refreshed, and the dialog is closed once
 * progress reaches 100.
 */
package app.dictionary2;

import app.screen.ScreenHolder;

class ProgressUpdate implements Runnable
{
	final DownloadCallback callback;
	final int percent;

	ProgressUpdate(DownloadCallback downloadCallback, int percentComplete)
	{
		callback = downloadCallback;
		percent = percentComplete;
	}

	@Override
	public void run()
	{
		if ( callback.outer.progressDialog != null )
			callback.outer.progressDialog.setProgress(percent);
		else
			callback.outer.downloadPercent = percent;

		if ( callback.finishOnly )
			ScreenHolder.instance.finishFrame();
		else
			ScreenHolder.instance.dispatchTouchTarget(callback.outer);

		if ( percent == 100 && callback.outer.progressDialog != null )
		{
			ScreenHolder.instance.dismissPopup(callback.outer.progressDialog);
			callback.outer.progressDialog = null;
		}
	}
}
