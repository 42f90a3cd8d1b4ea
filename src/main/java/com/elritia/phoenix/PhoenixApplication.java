package com.elritia.phoenix;

import android.app.Activity;
import android.app.Application;

/**
 * The application object, which keeps the activity that the program runs in.
 */
public class PhoenixApplication extends Application
{
	/**
	 * The current activity, set by PhoenixActivity when it is created.
	 */
	private Activity activity = null;

	/**
	 * Null until setActivity is called; callers get whatever was set last, with no check.
	 */
	public Activity getActivity()
	{
		return(activity);
	}

	public void setActivity(Activity activityIn)
	{
		activity = activityIn;
	}
}
