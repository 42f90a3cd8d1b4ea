package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * DCCore with the Google modules: licensing, pack files from expansion files, Play Games, the Play
 * Store rating page and the advertising ID.
 */
public class DCCoreGoogle extends DCCore
{
	public DCCoreGoogle(Activity activity, Bundle savedInstanceState)
	{
		super(activity, savedInstanceState);
		// Set here, before any module is built, so it is always present.
		licensing = new DCLicensingGoogle();
		// Made before buildModules, since ObbManager may register pack files from onCreate.
		file = new PackFileRegistrar();
	}

	/**
	 * Both modules read DCCore.getInstance(), so they are built here rather than in the constructor.
	 */
	@Override
	public void buildEarlyModules()
	{
		// The null checks keep a module that is already set; only missing ones are made.
		if (socialServices == null)
		{
			socialServices = new GooglePlayGamesServices();
		}
		if (appRate == null)
		{
			appRate = new DCAppRateGoogle();
		}
		// Called last, so both fields are set when the base's pass runs.
		super.buildEarlyModules();
	}

	/**
	 * The advertising ID lookup makes blocking calls, so it runs off the UI thread.
	 */
	@Override
	public void buildModules()
	{
		super.buildModules();
		// Started only after the base modules exist, so the lookup never runs ahead of them.
		new Thread(new AdvertisingIdRunnable(this)).start();
	}

	/**
	 * 19054 is the pack file registrar's storage request, 32496 the expansion file manager's.
	 */
	@Override
	public void permissionResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 19054:
				((PackFileRegistrar)file).onPermissionResult(grantResults);
				break;
			case 32496:
				ObbManager.getInstance().handlePermissionResult(grantResults);
				break;
			// Other request codes reach neither handler.
			default:
				break;
		}
	}

	/**
	 * The store's purchase screen answers through here as well.
	 */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data)
	{
		// Base handlers run first, then the store's.
		super.activityResult(requestCode, resultCode, data);
		// The store may not exist yet; then only the base handlers see the result.
		if (DDStoreGoogle.getInstance() != null)
		{
			DDStoreGoogle.getInstance().activityResult(requestCode, resultCode, data);
		}
	}
}
