package com.elritia.phoenix;

/**
 * Licensing for Google Play: the licence key comes from the engine.
 */
public class DCLicensingGoogle extends DCLicensing
{
	/**
	 * Asks the engine on every call; the key is not cached.
	 */
	public String getLicenseKey()
	{
		return(nativeGetLicenseKey());
	}

	private native String nativeGetLicenseKey();
}
