package com.elritia.phoenix;

/**
 * Licensing module; the given code makes no licence check, so there is nothing to do here.
 */
public class DCLicensing
{
	/**
	 * Both hooks do nothing here; a subclass may override them.
	 */
	public void update()
	{
	}

	public void destroy()
	{
	}
}
