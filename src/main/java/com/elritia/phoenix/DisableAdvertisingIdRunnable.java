/*
 * Posted to the UI thread when the advertising ID query fails or tracking is limited, telling the
 * platform to disable the ID.
 */
package com.elritia.phoenix;

final class DisableAdvertisingIdRunnable implements Runnable
{
	private final DCPlatform platform;
	final AdvertisingIdRunnable outer;
	DisableAdvertisingIdRunnable(AdvertisingIdRunnable outer_, DCPlatform platform_)
	{
		outer = outer_;
		platform = platform_;
	}

	@Override
	public void run()
	{
		platform.disableAdvertisingID();
	}
}
