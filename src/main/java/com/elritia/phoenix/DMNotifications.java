package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Notifications module: a launch that carried extras, such as one from a notification, is handed to
 * the engine once.
 */
public class DMNotifications
{
	private String action;
	private Bundle extras;

	public DMNotifications(Activity activity, String actionIn, Bundle extrasIn)
	{
		action = actionIn;
		extras = extrasIn;
	}

	/**
	 * Hands the launch to the engine, with its extras as a JSON object of strings.
	 */
	public void resume(Activity activity)
	{
		// Null extras, as on a plain launch or once handed on, do nothing.
		if (extras != null)
		{
			JSONObject json = new JSONObject();
			for (String key : extras.keySet())
			{
				try
				{
					// String.valueOf turns a null value into "null" and any other value into its
					// toString.
					json.put(key, String.valueOf(extras.get(key)));
				}
				catch (org.json.JSONException e)
				{
					// Keys are never null here.
				}
			}
			// Handed on once.
			extras = null;
			// extras was cleared before this call, so a later resume never hands the same launch
			// again.
			nativeNotificationReceived(action, json.toString());
		}
	}

	public void newIntent(Activity activity, Intent intent)
	{
		// A new intent replaces any extras not yet handed on, then hands them on at once.
		action = intent.getAction();
		extras = intent.getExtras();
		resume(activity);
	}

	public void pause(Activity activity)
	{
	}

	private native void nativeNotificationReceived(String action, String extras);
}
