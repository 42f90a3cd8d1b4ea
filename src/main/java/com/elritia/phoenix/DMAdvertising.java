package com.elritia.phoenix;

import android.app.Activity;

/**
 * Advertising module; no ad network is linked, so there is nothing to do here.
 */
public class DMAdvertising
{
	/**
	 * Every lifecycle hook is empty, and backPressed returns false so the caller handles the press
	 * itself.
	 */
	public void update(Activity activity)
	{
	}

	public void start(Activity activity)
	{
	}

	public void stop(Activity activity)
	{
	}

	public void pause(Activity activity)
	{
	}

	public void resume(Activity activity)
	{
	}

	public void destroy(Activity activity)
	{
	}

	/**
	 * @return True if an ad consumed the back press; with no ads, never.
	 */
	public boolean backPressed()
	{
		return(false);
	}
}
