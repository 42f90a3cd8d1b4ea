package com.elritia.phoenix;

import android.app.Activity;

/**
 * GetSocial manager; no GetSocial service is linked, so there is nothing to do here.
 */
public final class GetSocialManager
{
	/**
	 * Made when the class loads, so getInstance never returns null.
	 */
	private static final GetSocialManager instance = new GetSocialManager();

	public static GetSocialManager getInstance()
	{
		return(instance);
	}

	public void pause()
	{
	}

	public void resume(Activity activity)
	{
	}

	/**
	 * @return True if the manager consumed the back press; with no service, never.
	 */
	public boolean backPressed()
	{
		return(false);
	}
}
