package com.elritia.phoenix;

/**
 * Tracking module; no analytics service is linked, so there is nothing to do here.
 */
public class DCTracking
{
	/**
	 * Both arguments are ignored; nothing is set up.
	 */
	public void setup(PhoenixApplication application, String trackingId)
	{
	}
}
