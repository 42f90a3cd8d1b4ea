package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

/**
 * The activity that the program runs in: it creates the core and the engine view, and forwards its
 * lifecycle, results and input to them.
 */
public class PhoenixActivity extends Activity
{
	/**
	 * The engine view.
	 */
	private PhoenixView view = null;

	/**
	 * Video state; nothing plays a video yet, so both stay false.
	 */
	private boolean videoActive = false;
	private boolean videoResultWaiting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The core reaches this activity through the application.
		((PhoenixApplication)getApplication()).setActivity(this);

		// Create the core with the Google modules and build its early modules.
		DCCore.setInitializer(new DCCore.ICoreInitializer()
		{
			@Override
			public DCCore create(Activity activity, Bundle state)
			{
				// The core is the Google one, so DCCoreGoogle's result and permission handlers
				// take effect.
				return(new DCCoreGoogle(activity, state));
			}
		});
		try
		{
			// Any failure here ends the activity's creation as an unchecked exception.
			DCCore.createInstance(this, savedInstanceState).buildEarlyModules();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}

		// The view's renderer reads the core, so it is created after it.
		view = new PhoenixView(this);
		setContentView(view);

		// Find the expansion files, or start their download.
		ObbManager.getInstance(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		view.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ObbManager.getInstance().disconnect();
		view.onStop(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		view.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ObbManager.getInstance().connect();
		view.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// The view is shut down before super, while the activity is still in place.
		view.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		view.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		view.onNewIntent(this, intent);
	}

	/**
	 * The core receives the back press on its next update.
	 */
	@Override
	public void onBackPressed()
	{
		// super is not called, so the system never finishes the activity on back; the core
		// decides.
		DCCore.getInstance().backPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		DCCore.getInstance().activityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		DCCore.getInstance().permissionResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// After super, so the core's state goes into the same bundle as the framework's.
		DCCore.getInstance().saveInstanceState(outState);
	}

	/**
	 * Display sleep, kept as the window's keep-screen-on flag: sleep is allowed when it is clear.
	 */
	public void setDisplaySleep(final boolean sleep)
	{
		// Window flags may change only on the UI thread, and callers may be on any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (sleep)
				{
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else
				{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public boolean getDisplaySleep()
	{
		// Read at once, so a change that setDisplaySleep has only posted may not show yet.
		return((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
	}

	/**
	 * Reads the surface on the GL thread, then hands it to the engine as a JPEG scaled to the
	 * screenshot width at the screenshot quality.
	 */
	public void takeScreenshot()
	{
		// Runs on the GL thread, where the surface can be read.
		view.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bitmap = view.takeScreenshot();
				// With no bitmap the engine receives nothing.
				if (bitmap != null)
				{
					DCCore core = DCCore.getInstance();
					int width = core.getScreenshotWidth();
					// Keeps the aspect ratio, multiplying before dividing: a 1920x1080 surface at
					// width 480 gives 1080*480/1920 = 270.
					int height = bitmap.getHeight() * width / bitmap.getWidth();
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					// Scales the quality to compress's 0..100 range with truncation: 0.855 gives
					// 85.
					Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.JPEG, (int)(core.getScreenshotQuality() * 100), jpeg);
					nativeScreenshotTaken(jpeg.toByteArray());
				}
			}
		});
	}

	/**
	 * Video state, read by the renderer each frame.
	 */
	public boolean isVideoActive()
	{
		return(videoActive);
	}

	public boolean isVideoResultWaiting()
	{
		return(videoResultWaiting);
	}

	public void sendVideoResult()
	{
		// Clears the waiting flag that the renderer reads each frame.
		videoResultWaiting = false;
	}

	private native void nativeScreenshotTaken(byte[] jpeg);
}
