/*
 * Posted to the UI thread once an advertising ID is read and ad tracking is not limited, passing
 * that ID on to the platform.
 */
package com.elritia.phoenix;

final class EnableAdvertisingIdRunnable implements Runnable
{
	final AdvertisingIdRunnable outer;
	private final DCPlatform platform;
	private final String advertisingId;
	EnableAdvertisingIdRunnable(AdvertisingIdRunnable outer_, DCPlatform platform_, String advertisingId_)
	{
		outer = outer_;
		platform = platform_;
		advertisingId = advertisingId_;
	}
	
	@Override
	public void run()
	{
		platform.enableAdvertisingID(advertisingId);
	}
}
