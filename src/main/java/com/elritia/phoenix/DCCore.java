package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.NativeCrashManager;

/**
 * DCCore is an abstract class which provides a link between the
 * Java-based Android SDK and the C/C++-based core code.
 */
public abstract class DCCore
{
   /**
    * Instance.
    */
   private static volatile DCCore instance = null;
   /**
    * Must be set via setInitializer before createInstance is called, or creation throws.
    */
   private static volatile ICoreInitializer initializer = null;
   
   /**
    * Set when an abnormal termination of the app has been detected.
    */
   public boolean appAbnormallyTerminated = false; 
   
   /**
    * Core flags.
    */
   private boolean initialised = false;
   /**
    * Set from backPressed and consumed in surfaceUpdate, so native sees the press on the GL update
    * path.
    */
   private volatile boolean backPressPending = false;

   /**
	 * Derived core components.
	 */
   protected DCLicensing licensing;
   protected DCFile file;
	protected DCInput input;
	protected DCPlatform platform;
	protected DCApp app;
	protected DCReachability reachability;
	protected DCHttpManager httpManager;
	protected DCAudio audio;
	protected DCAppRate appRate;
	protected DMSocialServices socialServices;
	protected DMAdvertising advertising;
	protected DMNotifications notifications;
	protected DCTracking tracking;

	/**
	 * State information.
	 */
	private GL10 gl = null;
	private int lastSurfaceWidth = 0;
	private int lastSurfaceHeight = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean landscape = false;

	/**
	 * Screenshot state.
	 */
	private int screenshotWidth = 0;
	private float screenshotQuality = 0.0f;

	/**
    * Maintain the current activity.
    */
	private PhoenixApplication application = null;
	private Bundle metadataBundle = null;

   /**
    * Error reporting - pending reports that need to be sent off.
    */
	private ArrayList<ErrorReport> pendingErrorReports = new ArrayList<ErrorReport>();
	/**
	 * A report built before the app and HTTP modules exist waits in pendingErrorReports until both
	 * are built.
	 */
	private final class ErrorReport
	{
		private String title;
		private String details;
		private ErrorReport(String t, String d) { title = t; details = d; }
		
		public boolean canSend()
		{
			// Fail if we are not yet initialised.
			if ((DCCore.getInstance().getDCApp() == null) || (DCCore.getInstance().getDCHttpManager() == null))
			{
				return(false);
			}
			return(true);
		}
		public final void send()
		{
			if (canSend())
			{
				// Get required components.
				DCApp app = DCCore.getInstance().getDCApp();
				
				// Generate the request.
				String newLine = System.lineSeparator();
				// Fields are newline separated: package, title, details, then app, version, device
				// and OS lines.
				String request = app.getPackageName() +
								 newLine + title +
								 newLine + details +
								 newLine + "App name: " + app.getAppName() + "(" + app.getAppFullName() + ")" +
								 newLine + "App version: " + app.getCurrentVersion() +
								 newLine + "Device name: " + Build.MANUFACTURER + " " + Build.MODEL +
								 newLine + "OS: " + Build.VERSION.RELEASE;
				
				// Send the request.
				DCCore.getInstance().getDCHttpManager().request("http://reports.example/reportruntimeerror", DCHttpConnection.RequestMethod.METHOD_POST.ordinal(), null, request.getBytes(), 30000, false);
			}
		}
	}
	/**
	 * Zero means no error; any other value makes update() call nativeUpdateError instead of the
	 * normal update.
	 */
	private int errorCode = 0;

	/**
	 * Caches the application and the manifest metadata, and creates the Facebook manager.
	 * @param activity The creating activity.
	 * @param savedInstanceState The saved instance state.
	 */
	public DCCore(Activity activity, Bundle savedInstanceState)
	{
		application = (PhoenixApplication)activity.getApplication();
		PackageManager packageManager = activity.getPackageManager();
		if (packageManager != null)
		{
			ApplicationInfo info = null;
			try
			{
				// Metadata lookup failures are ignored; metadataBundle then stays null.
				info = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			}
			catch (Exception e)
			{
			}
			if (info != null)
			{
				metadataBundle = info.metaData;
			}
		}
		FacebookManager.getInstance().create(activity, savedInstanceState);
	}
   
   /**
    * Initialiser interface.
    */
   public interface ICoreInitializer
   {
	   DCCore create(Activity activity, Bundle savedInstanceState);
   }
   protected static void setInitializer(ICoreInitializer initializerIn)
   {
	   initializer = initializerIn;
   }
   
   /**
    * Get the single instance pointer / create the single instance if necessary.
    */
   public static DCCore getInstance() { return(instance); }
   public static DCCore createInstance(Activity activity, Bundle savedInstanceState) throws Exception
   {
	   // Later calls return the existing instance and ignore their arguments.
	   if (instance != null)
	   {
		   return(instance);
	   }
	   else if (initializer != null)
	   {
		   instance = initializer.create(activity, savedInstanceState);
		   return(instance);
	   }
	   else
	   {
		   throw new Exception("Cannot create a DCCore instance - no initializer has been set!");
	   }
   }

   /**
    * Wrapper to the Activity's runOnUiThread function.
    * @param runnable The runnable to run on the main thread.
    */
	public static void runOnUiThread(Runnable runnable)
	{
		if (instance != null)
		{
			Activity activity = instance.getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(runnable);
			}
		}
	}
	
	public PhoenixApplication getApplication()
	{
		return(application);
	}
	
	/**
	 * Easy access to contained Activity.
	 * @return The activity from the Application object.
	 */
	public Activity getActivity()
	{
		return(application != null ? application.getActivity() : null);
	}
	
	/**
	 * Access to our metadata bundle information if it exists.
	 * @return The metadata bundle or null if one could not be retrieved at application startup.
	 */
	public Bundle getMetadataBundle()
	{
		return(metadataBundle);
	}

	/**
	 * Called on a surface change in the GLView.
	 * @param gl Context.
	 * @param width New width.
	 * @param height New height.
	 */
	public void surfaceChanged(GL10 gl, int width, int height)
	{
	   // Once initialised, swap the dimensions if they don't match the orientation cached at start-up.
		if (initialised)
		{
			// Orientation is fixed by the first surface; a later size reported the other way round
			// is swapped back. For example, landscape with 720x1280 becomes 1280x720.
			if ((landscape && (height > width)) || ((!landscape) && (width > height)))
			{
				screenWidth = height;
				screenHeight = width;
			}
			else
			{
				screenWidth = width;
				screenHeight = height;
			}
		}
		else
		{
			screenWidth = width;
			screenHeight = height;
		}

		// Only act if the GL context or the dimensions have changed.
		if ((gl != this.gl) || (screenWidth != lastSurfaceWidth) || (screenHeight != lastSurfaceHeight))
		{
	      // Remember our GL object.
	      this.gl = gl;
	      lastSurfaceWidth = screenWidth;
	      lastSurfaceHeight = screenHeight;

	      // If not initialised then initialise.
	      if (initialised)
			{
	    	  // Restart the engine.
				nativeRestart(screenWidth, screenHeight);
			}
			else
			{
				// Cache whether we are in landscape mode.
				landscape = screenWidth > screenHeight;

				// Build the core modules.
				buildModules();

				// Start the engine.
				nativeStart(screenWidth, screenHeight);

				// Finish initialisation now the engine is started.
				finishInitialisation();

				// Set the initialised flag.
				initialised = true;
			}
		}

		// Inform the platform that the surface has changed.
		platform.surfaceChanged(screenWidth, screenHeight);
	}

	/**
	 * Called on a surface creation (initially and after an EGL context loss).
	 * @param gl Context.
	 */
	public void surfaceCreated(GL10 gl)
	{
      // Restore any device dependant elements.
		nativeRebuild();
	}

	/**
	 * Per-frame update of the input, the modules and the core.
	 */
	public void surfaceUpdate()
	{
		// Check for touches.
	   input.updateTouches();
		
		// Get our activity.
	   Activity activity = getActivity();
		
		// Update the modules.
		if (advertising != null)
		{
			advertising.update(activity);
		}
		if (licensing != null)
		{
			licensing.update();
		}
		if (audio != null)
		{
			audio.update(activity);
		}

		// Update social services for the current activity.
		if (socialServices != null)
		{
			socialServices.update(activity);
		}
		
		// Update the core.
		update();
		
		// Handle a pending back press.
		if (backPressPending)
		{
			// Cleared before the native call, so a press that arrives meanwhile is kept.
			backPressPending = false;
			nativeBackPressed();
		}
	}
	
	/**
	 * Update the core, or report the error state to native if an error has been raised.
	 */
	public void update()
	{
	   // Only run update logic if there is no critical error.
	   if (errorCode == 0)
	   {
		   // Update the Facebook manager.
		   FacebookManager.getInstance().update();
         
         // Update the native core.
         nativeUpdate();
         
         // Check that we can finish any pending error reporting now.
         if (!pendingErrorReports.isEmpty())
         {
         	// Wait until the reports can be sent.
         	for (int i = 0; i < (pendingErrorReports.size()); ++i)
         	{
         		// All reports must be sendable before any is sent; one that can't be sent delays
         		// the whole batch to a later update.
         		ErrorReport err = pendingErrorReports.get(i);
         		if (!err.canSend())
         		{
         			return;
         		}
         	}
         	
         	// Now send any pending error reports.
         	for (int i = 0; i < (pendingErrorReports.size()); ++i)
         	{
	         	pendingErrorReports.get(i).send();
         	}
         	pendingErrorReports.clear();
         }
	   }
	   else
	   {
		   // Call into native to inform the core that we are in an error state.
		   nativeUpdateError();
	   }
	}

	/**
	 * Test whether a video is being shown right now.
	 * @return True if a video is being shown, false otherwise.
	 */
	public boolean isVideoActive()
	{
		// Assumes the current activity is a PhoenixActivity and is non-null; otherwise the cast or
		// call throws.
		PhoenixActivity activity = (PhoenixActivity)getActivity();
		return(activity.isVideoActive());
	}

	/**
	 * Test whether a video result is waiting to be passed to the core.
	 * @return True if a video result is waiting, false otherwise.
	 */
	public boolean isVideoResultWaiting()
	{
		PhoenixActivity activity = (PhoenixActivity)getActivity();
		return(activity.isVideoResultWaiting());
	}

	/**
	 * Sends the video result to the core.
	 */
	public void sendVideoResult()
	{
		PhoenixActivity activity = (PhoenixActivity)getActivity();
		activity.sendVideoResult();
	}

	/**
	 * Pass an Intent to the core for notifications updating.
	 * @param activity The current Activity.
	 * @param intent The Intent being passed to the core.
	 */
	public void newIntent(Activity activity, Intent intent)
	{
		if (notifications != null)
		{
			notifications.newIntent(activity,intent);
		}
	}

	/**
	 * Forward activity start and stop to the social services and advertising modules.
	 */
	public void start(Activity activity)
	{
		if (socialServices != null)
		{
			socialServices.start(activity);
		}
		if (this.advertising != null)
		{
			advertising.start(activity);
		}
	}
	public void stop(Activity activity)
	{
		if (socialServices != null)
		{
			socialServices.stop(activity);
		}
		if (this.advertising != null)
		{
			advertising.stop(activity);
		}
	}

	/**
	 * Activity has been paused.
	 * @param activity Current activity.
	 */
	public void pause(Activity activity)
	{
		// Mark the app as not alive.
		setAppAlive(false);

		// Tell the social services it's been paused.
		if (socialServices != null)
		{
			socialServices.pause(activity);
		}

		// Pause the input module.
		if (input != null)
		{
			input.pause(activity);
		}

		// Pause the audio module.
		if (audio != null)
		{
			audio.pause(activity);
		}

		// Pause the notifications module.
		if (notifications != null)
		{
			notifications.pause(activity);
		}

		// Pause the Advertising component.
		if (this.advertising != null)
		{
			advertising.pause(activity);
		}

		// Pause FacebookManager and GetSocialManager.
		FacebookManager.getInstance().pause();
		GetSocialManager.getInstance().pause();

		// Pause the engine.
		nativePause();

		// Forget the GL context and the last surface size.
		gl = null;
		// Clearing these forces the next surfaceChanged to restart the engine even if the size is
		// unchanged.
		lastSurfaceWidth = 0;
		lastSurfaceHeight = 0;
	}

	/**
	 * Activity has been resumed.
	 * @param activity Current activity.
	 */
	public void resume(Activity activity)
	{
		// Mark the app as alive.
		setAppAlive(true);
		
		// Resume the file module.
		if (this.file != null)
		{
			this.file.resume(activity);
		}

		// Resume Social Services for the current activity.
		if (socialServices != null)
		{
			socialServices.resume(activity);
		}

		// Resume the input module.
		if (input != null)
		{
			input.resume(activity);
		}

		// Resume the audio module.
		if (audio != null)
		{
			audio.resume(activity);
		}

		// Resume the notifications module.
		if (this.notifications != null)
		{
			notifications.resume(activity);
		}

		// Resume the Advertising component.
		if (this.advertising != null)
		{
			advertising.resume(activity);
		}

		// Resume the managers and the engine.
		FacebookManager.getInstance().resume();
		GetSocialManager.getInstance().resume(activity);
		nativeResume();
	}

	/**
	 * Destroy the current object.
	 * @param activity Current activity.
	 */
	public void destroy(Activity activity)
	{
		// Destroy social services for the current activity.
		if (socialServices != null)
		{
			socialServices.destroy(activity);
		}
		
		// Destroy the licensing component.
		if (this.licensing != null)
		{
			licensing.destroy();
		}
		
		// Destroy / stop the Advertising component.
		if (this.advertising != null)
		{
			advertising.destroy(activity);
		}

		// Destroy FacebookManager.
		FacebookManager.getInstance().destroy();
	}

   /**
    * Handle the back button press; the core receives it on the next update unless another component consumed it.
    */
	public void backPressed()
	{
      // If advertising handled the event then return here.
		if ((advertising != null) && (advertising.backPressed()))
		{
	      return;
		}

		// Pass onto GetSocialManager and only if it doesn't consume it pass it back to the core.
		if (!GetSocialManager.getInstance().backPressed())
		{
		   backPressPending = true;
		}
	}

	/**
	 * Reset the core timer.
	 */
	public void resetTimer()
	{
		nativeResetTimer();
	}

	/**
	 * Mark the app as not alive and kill the process.
	 */
	public void close()
	{
		setAppAlive(false);
		// Kills the process right after marking the app not alive, so the next launch doesn't flag
		// an abnormal exit.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
   /**
    * Activity result handler.
    * @param requestCode Request code.
    * @param resultCode Result code.
    * @param data Data from the Intent.
    */
	public void activityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass activity results to the social services base class.
		if (socialServices != null)
		{
			socialServices.activityResult(requestCode, resultCode, data);
		}
		
		// Pass activity results to the Facebook manager.
		FacebookManager.getInstance().activityResult(requestCode, resultCode, data);
	}

	/**
	 * Permission request result handler.
	 * The base class does nothing; it is up to the derived platform-specific class to do something useful here.
	 * @param requestCode Request code.
	 * @param permissions Permissions requested.
	 * @param grantResults Result codes.
	 */
	public void permissionResult(int requestCode, String[] permissions, int[] grantResults)
	{

	}

	/**
	 * Save state information, forwarded to the FacebookManager.
	 * @param outState The out state bundle where we save our state information.
	 */
	public void saveInstanceState(Bundle outState)
	{
		// Save the FacebookManager's state information.
		FacebookManager.getInstance().saveInstanceState(outState);
	}

	/**
	 * Display sleep setting, forwarded to the activity.
	 */
	public void setDisplaySleep(boolean sleep) { ((PhoenixActivity)getActivity()).setDisplaySleep(sleep); }
	public boolean getDisplaySleep() { return(((PhoenixActivity)getActivity()).getDisplaySleep()); }
	
	/**
	 * Take a screenshot of the GL surface view.
	 */
	public void takeScreenshot()
	{
		((PhoenixActivity)getActivity()).takeScreenshot();
	}
	
	/**
	 * Initialise the crash manager libraries.
	 */
	public void setupCrashManager(String beta_id)
	{
		// Initialise constants for crash managers.
		Activity activity = getActivity();
		Constants.loadFromContext(activity);

		// Set native breakpad path and handle dump files.
		nativeSetupBreakpad(Constants.FILES_PATH);
		// Combined with OR so a flag already set by setAppAlive is kept.
		appAbnormallyTerminated |= NativeCrashManager.checkForCrashFlag();
		NativeCrashManager.handleDumpFiles(activity,beta_id);
	}

	/**
	 * Initialise tracking using a tracking id.
	 */
	public void setupTracking(String tracking_id)
	{
		this.tracking.setup(getApplication(), tracking_id);
	}

	/**
	 * Native support functions.
	 */
	private native void nativeBackPressed();
	private native void nativeCrash();
	private native void nativeLoadTimeSynchronicity(double syncReceivedTimeMs, double syncReceivedStartupTimeMs, double syncTimeMs);
	private native void nativeOpenUrl(String url);
	private native void nativePause();
	private native void nativeRebuild();
	private native void nativeResetTimer();
	private native void nativeRestart(int width, int height);
	private native void nativeResume();
	private native void nativeSetError(int errorCode, String errorString);
	private native void nativeSetupBreakpad(String filesPath);
	private native void nativeStart(int width, int height);
	private native void nativeUpdate();
	private native void nativeUpdateError();
	
   /**
    * Called in code to inform native that we should enter an error state.
    * @param code The code for the error.
    * @param string The string for the error.
    */
	public void raiseError(int code, String string)
	{
		nativeSetError(code, string);
		errorCode = code;
	}
	
   /**
    * Called in code to clear the current error state.
    * @param code The code to clear; if it is the current error the state returns to normal, otherwise no action occurs.
    */
	public void clearError(int code)
	{
		if (errorCode == code)
		{
			errorCode = 0;
		}
	}

   /**
    * Get the name of the current platform.
    * @return The name of the current platform.
    */
	public String getPlatformName()
	{
		return("Unknown");
	}
	
	/**
	 * @return The device's screen width.
	 */
	public int getScreenWidth()
	{
	   return(screenWidth);
	}
	
	/**
	 * @return The device's screen height.
	 */
   public int getScreenHeight()
   {
      return(screenHeight);
   }
   
   /**
    * Screenshot parameters.
    */
   public int getScreenshotWidth()
   {
   	return(screenshotWidth);
   }
   public float getScreenshotQuality()
   {
   	return(screenshotQuality);
   }

   /**
    * @return The shared preferences for app.
    */
   public SharedPreferences getSharedPreferences()
   {
      // Reads through the singleton rather than this, so it needs both the instance and its
      // application.
      return(DCCore.getInstance().getApplication().getSharedPreferences("Preferences", Activity.MODE_PRIVATE));
   }

	/**
	 * @return The DCLicensing component.
	 */
	public DCLicensing getDCLicensing()
	{
		return(this.licensing);
	}
	
	/**
	 * @return The current component we are using for file IO.
	 */
	public DCFile getDCFile()
	{
		return(this.file);
	}
	
	/**
	 * @return The current component we are using for input / interaction.
	 */
	public DCInput getDCInput()
	{
	   return(this.input);
	}

	/**
	 * @return The current component we are using to fetch platform information.
	 */
	public DCPlatform getDCPlatform()
	{
	   return(this.platform);
	}
	
	/**
	 * @return The current component we are using to get app info.
	 */
	public DCApp getDCApp()
	{
	   return(this.app);
	}
	
	/**
    * @return The current component we are using to get reachability status.
    */
	public DCReachability getDCReachability()
	{
		return(this.reachability);
	}
	
	/**
    * @return The current component we are using to maintain HTTP requests.
    */
	public DCHttpManager getDCHttpManager()
	{
		return(this.httpManager);
	}

	/**
    * @return The current component we are using for audio.
    */
	public DCAudio getDCAudio()
	{
		return(this.audio);
	}

	/**
	 * @return The app rater component.
	 */
	public DCAppRate getDCAppRate()
	{
		return(this.appRate);
	}

	/**
    * @return The current component we are using for social services.
    */
	public DMSocialServices getDMSocialServices()
	{
		return(this.socialServices);
	}

	/**
    * @return The current component we are using for Advertising.
    */
	public DMAdvertising getDMAdvertising()
	{
		return(this.advertising);
	}

	/**
	 * @return The current component we are using for notifications.
	 */
	public DMNotifications getDMNotifications()
	{
		return(this.notifications);
	}

	/**
	 * Build the core modules that are missing.
	 */
	public void buildEarlyModules()
	{
		/**
		 * Build advertising and tracking.
		 */
		if (advertising == null)
		{
			// Built before the surface exists, unlike the modules in buildModules, which wait for
			// the first surfaceChanged.
			advertising = new DMAdvertising();
		}					
		if (tracking == null)
		{
			tracking = new DCTracking();
		}
		GetSocialManager.getInstance();
	}
	
	public void buildModules()
	{
		if (file == null)
		{
			file = new DCFile();
		}
		if (input == null)
		{
			input = new DCInput();
		}

		if (platform == null)
		{
			platform = new DCPlatform();
		}
		
		if (app == null)
		{
			app = new DCApp();
		}

		if (reachability == null)
		{
			reachability = new DCReachability();
		}
		if (httpManager == null)
		{
			httpManager = new DCHttpManager();
		}
		if (audio == null)
		{
			audio = new DCAudio();
		}
	}

	/**
    * Finish initialisation through start-up.
    */
	public void finishInitialisation()
   {
	   Activity activity = getActivity();
	   
	   // Create the Notifications component and resume it.
		Intent currentIntent = activity.getIntent();
		notifications = new DMNotifications(activity, currentIntent.getAction(), currentIntent.getExtras());
		notifications.resume(activity);
		
		// Call right down into native with the data if it exists.
		Uri data = currentIntent.getData();
		if (data != null)
		{
			nativeOpenUrl(data.toString());
		}

		// Restore the time synchronicity for the app if it exists.
		SharedPreferences attr = getSharedPreferences();
		// The saved values are truncated to whole milliseconds and passed back to native only when
		// the stored keys are present.
		if  (attr.contains("SyncReceviedTime") && attr.contains("SyncReceivedStartupTime") && attr.contains("SyncReceviedTime"))
		{
			nativeLoadTimeSynchronicity(attr.getLong("SyncReceviedTime", 0), attr.getLong("SyncReceivedStartupTime", 0), attr.getLong("SyncTime", 0));
		}
		
		// Pass any detected abnormal termination on to the app module.
	   if (appAbnormallyTerminated)
	   {
	      app.setAppAbnormalTerminateFlag(true);
	   }
   }

	/**
   * Set the screenshot parameters.
   */
	public void setScreenshotParameters(int targetWidth, float quality)
	{
		screenshotWidth = targetWidth;
		screenshotQuality = quality;
	}
	
	/**
	 * Send an error report.
	 */
	public void sendErrorReport(String title, String details)
	{
		// Create an error report.
		ErrorReport err = new ErrorReport(title, details);
	   
		// If it can't be sent yet then add it to our pending report list.
		if (err.canSend())
		{
			err.send();
		}
		else
		{
			pendingErrorReports.add(err);
		}
	}
	
	/**
	 * Store the time synchronicity.
	 */
   public void storeTimeSynchronicity(double syncReceivedTimeMs, double syncReceivedStartupTimeMs, double syncTimeMs)
   {
      SharedPreferences.Editor settings = getSharedPreferences().edit();
      settings.putLong("SyncReceviedTime", (long)(syncReceivedTimeMs));
      settings.putLong("SyncReceivedStartupTime", (long)(syncReceivedStartupTimeMs));
      settings.putLong("SyncTime", (long)(syncTimeMs));
      settings.apply();
   }
   
	/**
    * Reset the time synchronicity.
    */
   public void resetTimeSynchronicity()
   {
      SharedPreferences.Editor settings = getSharedPreferences().edit();
      settings.remove("SyncReceviedTime");
      settings.remove("SyncReceivedStartupTime");
      settings.remove("SyncTime");
      settings.apply();
   }

	/**
    * Set whether the app is alive (active) or not, this allows use to detect abnormal exit.
    */
	private void setAppAlive(boolean appAlive)
	{
   	// Get Shared Preferences for app.
      SharedPreferences attr = getSharedPreferences();

      // If the stored state already equals the new one, the state was not updated on the last run.
      // Being marked alive again then means the app was not cleanly exited.
      if (attr.contains("IsAppAlive") && (attr.getBoolean("IsAppAlive", false) == appAlive))
      {
         // Already alive and being marked alive again means the previous run never reached pause.
         if (appAlive)
         {
         	appAbnormallyTerminated = true;
         }
      }
      else
      {
         SharedPreferences.Editor settings = attr.edit();
         settings.putBoolean("IsAppAlive", appAlive);
         // Written with commit, not apply, so the alive flag is stored before the process may be
         // killed.
         settings.commit();
      }
	}
}
