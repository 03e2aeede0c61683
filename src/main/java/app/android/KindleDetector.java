package app.android;

import android.os.Build;

public abstract class KindleDetector
{
	/**
	 * The manufacturer must match exactly, case-sensitive. Any other manufacturer always returns
	 * false.
	 */
	public static boolean isKindleFire()
	{
		if (Build.MANUFACTURER.equals("Amazon"))
		{
			String model = Build.MODEL;
			// Kindle Fire devices report either "Kindle Fire" or a model starting with "KF"
			if (model.equals("Kindle Fire") || model.startsWith("KF"))
			{
				return true;
			}
		}
		return false;
	}
}
