package app.dictionary2;

import app.advert.AppHost;
import app.download.DownloadListener;

/**
 * This listener is called when progress has been made
 * while loading a dictionary file
 */
class DownloadCallback implements DownloadListener
{
	final DictionaryListView outer;
	/**
	 * When true, progress finishes the frame instead of dispatching the list view. It comes from
	 * restartAfter.
	 */
	final boolean finishOnly;
 
	DownloadCallback(DictionaryListView listView, boolean _finishOnly )
	{
		outer = listView;
		finishOnly = _finishOnly;
	}

	/**
	 * Fetch completion is ignored here; only progress is forwarded.
	 */
	@Override
	public void onFetchComplete(int task, String path, int status, Object userData) {}
	
	/**
	 * Passes the progress on to the UI thread
	 */
	@Override
	public void onFetchProgress(final int task, final int percentComplete, final Object userData)
	{
		Runnable uiTask = new ProgressUpdate(this, percentComplete);
		AppHost.instance.getSoundManager().post(uiTask);
	}
}
