package com.elritia.phoenix;

import java.io.IOException;

import com.external.ads.services.AdvertisingIdHelper;

final class AdvertisingIdRunnable implements Runnable
{
	/**
	 * Its run() makes blocking calls, so it is expected to run off the UI thread; results are
	 * applied on the UI thread.
	 */
	final DCCoreGoogle core;
	AdvertisingIdRunnable(DCCoreGoogle core_)
	{
		core = core_;
	}
	@Override
	public void run()
	{
		// Get the current DCPlatform.
		DCPlatform platform = core.getDCPlatform();
		
		// Query the advertising ID info.
		AdvertisingIdHelper.Info advertisingIdInfo;
		try
		{
			advertisingIdInfo = AdvertisingIdHelper.getInfo(core.getActivity());
		}
		catch(IOException | com.google.android.gms.common.d | com.google.android.gms.common.c e)
		{
			// Any lookup failure disables the advertising ID instead of leaving the platform
			// without a decision.
			DCCoreGoogle.runOnUiThread(new DisableAdvertisingIdRunnable(this,platform));
			return;
		}

		// Make sure we have valid state.
		if(advertisingIdInfo == null)
		{
			DCCoreGoogle.runOnUiThread(new DisableAdvertisingIdRunnable(this, platform));
			return;
		}
        
      // Extract the advertising ID.
      String advertisingID = advertisingIdInfo.getId();

      // Enable/disable the advertising ID according to the limit state.
      if (!advertisingIdInfo.isLimitAdTrackingEnabled())
      {
      	// The ID is passed on only when the user hasn't limited ad tracking.
      	DCCoreGoogle.runOnUiThread(new EnableAdvertisingIdRunnable(this, platform, advertisingID));
      }
      else
      {
      	DCCoreGoogle.runOnUiThread(new DisableAdvertisingIdRunnable(this, platform));
      }		
	}
}
