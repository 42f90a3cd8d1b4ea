package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Facebook manager; no Facebook service is linked, so there is nothing to do here.
 */
public final class FacebookManager
{
	/**
	 * Made when the class loads, so getInstance never returns null. All hooks are empty, so their
	 * call order does not matter.
	 */
	private static final FacebookManager instance = new FacebookManager();

	public static FacebookManager getInstance()
	{
		return(instance);
	}

	public void create(Activity activity, Bundle savedInstanceState)
	{
	}

	public void update()
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}

	public void activityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void saveInstanceState(Bundle outState)
	{
	}
}
