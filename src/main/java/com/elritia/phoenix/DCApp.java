package com.elritia.phoenix;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App module: the application's names and version from its package manager.
 */
public class DCApp
{
	public String getPackageName()
	{
		return(DCCore.getInstance().getApplication().getPackageName());
	}

	/**
	 * @return The application label.
	 */
	public String getAppFullName()
	{
		PhoenixApplication application = DCCore.getInstance().getApplication();
		return(application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString());
	}

	/**
	 * @return The short name: the last segment of the package name.
	 */
	public String getAppName()
	{
		String packageName = getPackageName();
		// With no dot, lastIndexOf gives -1 and +1 gives 0, so the whole name returns;
		// "com.elritia.phoenix" gives "phoenix".
		return(packageName.substring(packageName.lastIndexOf('.') + 1));
	}

	public String getCurrentVersion()
	{
		// versionName is null when the manifest sets none.
		return(getPackageInfo().versionName);
	}

	public int getCurrentVersionCode()
	{
		return(getPackageInfo().versionCode);
	}

	public void setAppAbnormalTerminateFlag(boolean abnormallyTerminated)
	{
		nativeSetAppAbnormalTerminateFlag(abnormallyTerminated);
	}

	private PackageInfo getPackageInfo()
	{
		try
		{
			// Flags 0 ask for the basic fields only; versionName and versionCode are among them.
			return(DCCore.getInstance().getApplication().getPackageManager().getPackageInfo(getPackageName(), 0));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	private native void nativeSetAppAbnormalTerminateFlag(boolean abnormallyTerminated);
}
