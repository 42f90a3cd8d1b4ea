package com.elritia.phoenix;

import android.app.Activity;

/**
 * File module: registers the game's pack files with the engine.
 */
public class DCFile
{
	/**
	 * Set once the pack files have been registered.
	 */
	protected boolean packFilesRegistered = false;

	/**
	 * Registers the pack files anew, so that files a download has just delivered register even
	 * after an earlier pass found none.
	 */
	public void registerPackFiles()
	{
		// Cleared first, so a pass that checks the flag runs again in full.
		packFilesRegistered = false;
		registerExtraPackFiles();
	}

	/**
	 * Registers the pack files that come from outside the app; the base has none.
	 */
	public void registerExtraPackFiles()
	{
	}

	public void resume(Activity activity)
	{
	}

	/**
	 * Protected so subclasses can register each pack file they find.
	 */
	protected native void nativeRegisterPackFile(String path, boolean inAssets);
}
