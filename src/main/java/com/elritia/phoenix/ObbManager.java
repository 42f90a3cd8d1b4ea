package com.elritia.phoenix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.io.FileReader;

public final class ObbManager implements IDownloaderClient
{
	private IStub downloaderStub = null;
	private IDownloaderService downloaderService = null;
	private int statusCode = IDownloaderClient.STATE_IDLE;
	private DownloadProgressInfo progressInfo = null;
	private ObbState state = ObbState.NOT_VALID;

	private boolean permissionRequestPending = false;

	private static ObbManager instance = null;
	
	public static ObbManager getInstance()
	{
		return instance;
	}
	
	public static ObbManager getInstance(Activity activity)
	{
		if (instance == null)
		{
			instance = new ObbManager(activity);

			// The pack files are registered only for the first instance, and only when the files
			// were already on disk. A download that completes later registers them in
			// onDownloadStateChanged instead.
			if (instance.statusCode == IDownloaderClient.STATE_COMPLETED)
			{
				DCCore.getInstance().getDCFile().registerPackFiles();
			}
		}

		return instance;
	}
	
	
	private ObbManager(Activity activity)
	{
		if (!hasObbFiles())
		{
			startDownloadIfNeeded(activity);
		}
		else
		{
			// The files are already present, so no download service is started and downloaderStub
			// stays null.
			this.statusCode = STATE_COMPLETED;
			
			state = ObbState.VALID;
		}
	}
	

	public final void disconnect()
	{
		try
		{
			if (downloaderStub != null)
			{
				downloaderStub.b(DCCore.getInstance().getApplication());
			}
		}
		catch (Exception e)
		{
			downloaderStub = null;
			
			state = ObbState.NOT_VALID;
		}
	}

	
	public final void connect()
	{
		try
		{
			if (downloaderStub != null)
			{
				downloaderStub.a(DCCore.getInstance().getApplication());
			}
		}
		catch (Exception e)
		{
			downloaderStub = null;
			
			state = ObbState.NOT_VALID;
		}
	}
	
	
	/**
	 * Show a permission request prompt if needed.
	 */
	public final void showPermissionPrompt()
	{
		if (state == ObbState.PERMISSION_REQUIRED)
		{
			// This flag keeps a second dialog from opening while a request is outstanding. It is
			// cleared only in handlePermissionResult.
			if (!permissionRequestPending)
			{
				permissionRequestPending = true;
	
				final Activity activity = DCCore.getInstance().getActivity();
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Permission Required");
						builder.setMessage("Storage access is required to download and access additional data for this app.");
						builder.setCancelable(false);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
	
								// Only one permission is requested, so handlePermissionResult
								// reads only the first result.
								ActivityCompat.requestPermissions(DCCore.getInstance().getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 32496);
							}
						});
						builder.create().show();
					}
				});
			}
		}
	}

	
	/**
	 * Get status code
	 * Permission required is mapped to 20, other intermediate states to IDownloaderClient.STATE_IDLE
	 * @return the status code
	 */
	public final int getStatusCode()
	{
		// PERMISSION_REQUIRED yields 20, while PERMISSION_DENIED and REGISTERING yield STATE_IDLE.
		switch (state)
		{
			case PERMISSION_REQUIRED:
				return 20;
				
			case NOT_VALID:
			case VALID:
				return statusCode;
				
			default:
				return IDownloaderClient.STATE_IDLE;
		}
	}
	
	
	/**
	 * Get progress info
	 * @return progress info, may be null
	 */
	public final DownloadProgressInfo getProgressInfo()
	{
		return progressInfo;
	}
	
	
	/**
	 * Get path to OBB file
	 * @param isMain true for main, false for patch
	 * @return path to OBB file
	 */
	public final String getObbPath(boolean isMain)
	{
		return buildObbPath(isMain, getMetadataVersion(isMain));
	}

	
	/**
	 * Check whether a file exists
	 * @param path full path to file
	 * @return true on success, false otherwise
	 */
	public static boolean fileExists(String path)
	{
		boolean result = false;
		
		if (path != null)
		{
			File file = new File(path);
			
			result = file.exists();
		}
		
		return result;
	}
	
	
	/**
	 * Check whether the file can be accessed
	 * @param path full path to file
	 * @return true on success, false otherwise
	 */
	private static boolean isFileAccessible(String path)
	{
		boolean result = false;

		if (path != null)
		{
			// Some devices incorrectly report files are not readable when they actually are
			// In this case an attempt is made to read the first byte of the file
			// If this throws an exception then we know it is really not readable
			File file = new File(path);
			// canRead alone is not trusted when it reports false; a real read is tried as well.
			if (file.canRead())
			{
				result = true; // No problem, file is readable
			}
			else
			{
				// Exception if we can't read
				try (FileReader reader = new FileReader(file))
				{
					reader.read();

					result = true; // No exception, file is accessible
				}
				catch (Exception e)
				{
					// If we catch this, we most likely can not access the file

					if (!file.exists())
					{
						// File could still be accessible if it does not yet exist
						// Let's test now whether we can create the file
						try
						{
							File parentFile = file.getParentFile();
							if (parentFile != null)
							{
								if (!parentFile.exists())
								{
									// The folder is created here so the test file can be made
									// inside it. The folder is not removed afterwards.
									parentFile.mkdirs(); // Make all needed parent directories
								}
							}

							if (file.createNewFile())
							{
								// The test file is deleted again so that hasObbFiles does not
								// later mistake it for a real file.
								file.delete(); // Clean up the test file again

								result = true; // Success, can create the test file
							}
							else
							{
								// Could not create the file
							}
						}
						catch (Exception e1)
						{
							// We can't write either, still not accessible
						}
					}
				}
			}
		}

		return result;
	}
	

	@Override
	public final void onServiceConnected(Messenger m)
	{
		// Without a stub there is no messenger to give the service, so the connection is ignored.
		if (downloaderStub != null)
		{
			downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
			downloaderService.onClientUpdated(downloaderStub.getMessenger());
		}
	}

	
	@Override
	public final void onDownloadStateChanged(int newState)
	{
		if (newState == IDownloaderClient.STATE_COMPLETED)
		{
			// REGISTERING is visible only while registerPackFiles runs; getStatusCode reports it
			// as STATE_IDLE, so callers never see COMPLETED before the pack files are registered.
			state = ObbState.REGISTERING;

			DCCore.getInstance().getDCFile().registerPackFiles();

			state = ObbState.VALID;
		}
		else
		{
			state = ObbState.NOT_VALID;
		}
			
		// The raw downloader state is kept even when it is not COMPLETED; getStatusCode passes it
		// through only for NOT_VALID and VALID.
		statusCode = newState;
	}

	
	@Override
	public final void onDownloadProgress(DownloadProgressInfo progress)
	{
		progressInfo = progress;
	}
	
	
	private static String buildObbPath(boolean isMain, int metadataVersion)
	{
		// The path has the form obbDir/main.<version>.<package>.obb, for example
		// main.5.<package>.obb when the version is 5.
		return DCCore.getInstance().getActivity().getObbDir().getAbsolutePath()
				+ "/"
				+ (isMain ? "main." : "patch.") + metadataVersion + "." + DCCore.getInstance().getApplication().getPackageName() + ".obb";
	}

	
	/**
	 * Get OBB version from the meta-data
	 * @return version code
	 */
	private static int getMetadataVersion(boolean isMain)
	{
		int result = 0;

		Bundle bundle = DCCore.getInstance().getMetadataBundle();
		if (bundle != null)
		{
			// A missing key yields 0, which means no file of that kind is expected.
			result = isMain
					? bundle.getInt("com.elritia.phoenix.MAIN_OBB_LAST_VERSION_CODE", 0)
							: bundle.getInt("com.elritia.phoenix.PATCH_OBB_LAST_VERSION_CODE", 0);
		}

		return result;
	}
	
	
	public final boolean hasObbFiles()
	{
		boolean result = false;

		int mainVersion = getMetadataVersion(true);
		int patchVersion = getMetadataVersion(false);

		// A version of zero or less means no file of that kind is expected, so it counts as
		// present; the check is true only when every expected file exists. Example: main version 3
		// with no patch version needs only the main file.
		if ((mainVersion <= 0 || fileExists(buildObbPath(true, mainVersion)))
				&& (patchVersion <= 0 || fileExists(buildObbPath(false, patchVersion))))
		{
			result = true;
		}
		
		return result;
	}


	public final boolean canAccessObbFiles()
	{
		boolean result = false;
		
		int mainVersion = getMetadataVersion(true);
		int patchVersion = getMetadataVersion(false);

		// Same rule as hasObbFiles, but each expected file must also be readable, or creatable if
		// it does not exist yet.
		if ((mainVersion <= 0 || isFileAccessible(buildObbPath(true, mainVersion)))
				&& (patchVersion <= 0 || isFileAccessible(buildObbPath(false, patchVersion))))
		{
			result = true;
		}
		
		return result;
	}


	private void startDownloadIfNeeded(final Activity activity)
	{
		boolean granted = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// The permission is asked for only when the files cannot already be reached, so a
			// device that can read them is never prompted.
			if (!canAccessObbFiles())
			{
				if (ContextCompat.checkSelfPermission(DCCore.getInstance().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					granted = false;
				}
			}
		}

		// Only actually fetch the files if we have permission
		if (granted)
		{
			final ObbManager manager = this;
			
			// The download is started on the UI thread, so the stub is set only after this method
			// returns; until then connect and disconnect do nothing.
			state = ObbState.NOT_VALID;
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Intent notifierIntent = new Intent(activity, activity.getClass());
					notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
					try
					{
						// Start the download service (if required)
						int startResult = DownloaderService.startDownloadServiceIfRequired(activity, pendingIntent, FileDownloaderService.class);
						// The stub is created only when a download is really needed, and it routes
						// state and progress callbacks back to this instance.
						if (startResult != DownloaderService.NO_DOWNLOAD_REQUIRED)
						{
							downloaderStub = DownloaderClientMarshaller.CreateStub(manager, FileDownloaderService.class);

							downloaderStub.a(activity);
						}
						else
						{
							// The files are in place: register them as a completed download would.
							onDownloadStateChanged(STATE_COMPLETED);
						}
					}
					catch (Exception e) { }
				}
			});
		}
		else
		{
			// No permission yet; a prompt is required
			state = ObbState.PERMISSION_REQUIRED;
		}
	}
	
	
	private enum ObbState
	{
		NOT_VALID,
		PERMISSION_REQUIRED,
		PERMISSION_DENIED,
		REGISTERING,
		VALID
	}
	
	
	public final void handlePermissionResult(int[] grantResults)
	{
        // An empty result array is an interrupted request: the state stays unchanged and the
        // prompt may show again.
        if (grantResults.length > 0)
    	{
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
				// Once the permission is granted, the access check runs again and the download
				// starts if one is needed.
				startDownloadIfNeeded(DCCore.getInstance().getActivity());
            }
            else
            {
				state = ObbManager.ObbState.PERMISSION_DENIED;

				final Activity activity = DCCore.getInstance().getActivity();
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Permission Required");
						builder.setMessage("App cannot continue running; Storage access is required to download and access additional data for this app.");
						builder.setCancelable(false);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();

								// Denial is final: the dialog cannot be cancelled and confirming
								// it closes the activity.
								activity.finish();
							}
						});
						builder.create().show();
					}
				});
            }
    	}
        permissionRequestPending = false;
	}
}
