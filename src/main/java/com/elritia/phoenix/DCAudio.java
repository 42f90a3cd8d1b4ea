package com.elritia.phoenix;

import android.app.Activity;

/**
 * Audio module; the engine plays its own audio, so there is nothing to do here.
 */
public class DCAudio
{
	/**
	 * Every lifecycle call here does nothing; the engine plays its audio itself.
	 */
	public void update(Activity activity)
	{
	}

	public void pause(Activity activity)
	{
	}

	public void resume(Activity activity)
	{
	}
}
