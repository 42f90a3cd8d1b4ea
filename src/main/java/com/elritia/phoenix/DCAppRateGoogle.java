package com.elritia.phoenix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * App rating for Google Play: the store page is the Play Store's page for the engine's store ID.
 */
public class DCAppRateGoogle extends DCAppRate
{
	@Override
	protected void showAppStorePage()
	{
		Activity activity = DCCore.getInstance().getActivity();
		try
		{
			// The engine supplies the store ID on each call, for the market link and for the web
			// fallback alike.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + nativeGetStoreID())));
		}
		catch (ActivityNotFoundException e)
		{
			// No store app takes market: links, so the store page opens on the web.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + nativeGetStoreID())));
		}
	}
}
