package com.elritia.phoenix;

/**
 * Platform module: hands the surface size and the advertising ID to the engine.
 */
public class DCPlatform
{
	public void surfaceChanged(int width, int height)
	{
		// The size goes to the engine as given, unchecked.
		nativeSurfaceChanged(width, height);
	}

	public void enableAdvertisingID(String advertisingID)
	{
		// The ID goes to the engine as given; disableAdvertisingID covers the case of none.
		nativeEnableAdvertisingID(advertisingID);
	}

	/**
	 * Tells the engine that there is no advertising ID.
	 */
	public void disableAdvertisingID()
	{
		nativeDisableAdvertisingID();
	}

	private native void nativeSurfaceChanged(int width, int height);
	private native void nativeEnableAdvertisingID(String advertisingID);
	private native void nativeDisableAdvertisingID();
}
