package com.elritia.phoenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

/**
 * Cross-platform AppRate class.
 * To use this class:
 * - Subclass this class.
 * - Implement the required abstract functions.
 * - Optionally add string resources containing:
 *   - @string/apprate_title = "{app_name} Title Text"
 *   - @string/apprate_message = "{app_name} Message text"
 *   - @string/apprate_rate = "{app_name} Rate button Text"
 *   - @string/apprate_feedback = "{app_name} Send feedback button Text"
 *   - @string/apprate_notnow = "{app_name} Not Now button Text"
 *   - @string/apprate_sendemail = "Send email..."
 *   - @string/apprate_noemail = "There are no email clients installed."
 *   Note:
 *   - Missing resources fall back to the default texts below.
 *   - {app_name} in these strings is replaced with the app name.
 */
public abstract class DCAppRate
{
   /**
    * Default display strings.
    */
	private static final String DEFAULT_FEEDBACK_TEXT = "Send Feedback";
	/**
	 * Each default may contain {app_name}, which getResourceString replaces just like text from a
	 * resource.
	 */
	private static final String DEFAULT_MESSAGE_TEXT = "If you're enjoying playing {app_name} please take a moment to rate it.";
	private static final String DEFAULT_NOEMAIL_TEXT = "There are no email clients installed.";
	private static final String DEFAULT_NOTNOW_TEXT = "Not Now";
	private static final String DEFAULT_RATE_TEXT = "Rate";
	private static final String DEFAULT_SENDEMAIL_TEXT = "Send email...";
	private static final String DEFAULT_TITLE_TEXT = "Rate {app_name}?";
	
	/**
	 * Resource names.
	 */
	private static final String FEEDBACK_RESOURCE_NAME = "apprate_feedback";
	private static final String MESSAGE_RESOURCE_NAME = "apprate_message";
	private static final String NOEMAIL_RESOURCE_NAME = "apprate_noemail";
	private static final String NOTNOW_RESOURCE_NAME = "apprate_notnow";
	private static final String RATE_RESOURCE_NAME = "apprate_rate";
	private static final String SENDEMAIL_RESOURCE_NAME = "apprate_sendemail";
	private static final String TITLE_RESOURCE_NAME = "apprate_title";

	/**
	 * Support Email format.
	 */
	private static final String SUPPORT_EMAIL_SUBJECT = "User Feedback for {app_name}";
	/**
	 * The line separator comes from the device at runtime, so the body's line endings follow the
	 * platform.
	 */
	private static final String SUPPORT_EMAIL_TEXT = "App Name: {app_name} ({app_bundle})" + System.lineSeparator() +
		"App Version: {app_version}" + System.lineSeparator() +
		"Device: {device}" + System.lineSeparator() +
		"OS: {os}" + System.lineSeparator() +
		"User ID: {userid}" + System.lineSeparator() +
		System.lineSeparator();
	
	/**
	 * Tokens.
	 */
	private static final String APP_NAME_TOKEN = "{app_name}";				///< App name.
	private static final String APP_BUNDLE_TOKEN = "{app_bundle}";			///< App bundle identifier.
	private static final String APP_VERSION_TOKEN = "{app_version}";		///< App version.
	private static final String DEVICE_TOKEN = "{device}";					///< Device manufacturer and model.
	private static final String OS_TOKEN = "{os}";							///< OS version.
	private static final String USER_ID_TOKEN = "{userid}";					///< User ID.

   /**
    * Initialises the native side.
    */
   public DCAppRate() { nativeInit(); }

   /**
    * Display the App Rate dialog.
    */
   public void showAppRateDialog()
   {
	   // The dialog is built on the UI thread; if there is no core instance or no activity, the
	   // runnable is silently dropped and nothing is shown.
	   DCCore.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Get resources.
					Resources res = DCCore.getInstance().getActivity().getResources();

					// Create the alert dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(DCCore.getInstance().getActivity());
					builder.setTitle(getResourceString(res, TITLE_RESOURCE_NAME, DEFAULT_TITLE_TEXT))
						.setMessage(getResourceString(res, MESSAGE_RESOURCE_NAME, DEFAULT_MESSAGE_TEXT))
						.setPositiveButton(getResourceString(res, RATE_RESOURCE_NAME, DEFAULT_RATE_TEXT), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Native is told about the dismissal before the store page
									// opens, so it records the choice even if opening the page
									// fails.
									nativeOnRateDismiss();
									showAppStorePage();
								}
							})
						.setNeutralButton(getResourceString(res, FEEDBACK_RESOURCE_NAME, DEFAULT_FEEDBACK_TEXT), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Feedback counts as Feedback only when a chooser actually
									// started; otherwise native receives the Not Now outcome.
									if (showSupportEmail())
									{
										nativeOnFeedbackDismiss();
									}
									else
									{
										// If the support email couldn't be shown, treat it as Not Now.
										nativeOnNotNowDismiss();
									}
								}
							})
						.setNegativeButton(getResourceString(res, NOTNOW_RESOURCE_NAME, DEFAULT_NOTNOW_TEXT), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									nativeOnNotNowDismiss();
								}
							});

					// Show the alert dialog.
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
   }

	/**
	 * Displays the support email.
	 */
	private boolean showSupportEmail()
	{
		// Create the send intent for the email.
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type narrows the chooser to apps that handle email messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{nativeGetSupportEmail()});
		intent.putExtra(Intent.EXTRA_SUBJECT, doAppNameTokenReplacement(SUPPORT_EMAIL_SUBJECT));
		intent.putExtra(Intent.EXTRA_TEXT, doFullTokenReplacement(SUPPORT_EMAIL_TEXT));

		// Start the activity.
		Activity activity = DCCore.getInstance().getActivity();
		try
		{
			// Wrapping in a chooser makes the user pick a client each time; with no matching
			// activity this throws instead.
			activity.startActivity(Intent.createChooser(intent, getResourceString(activity.getResources(), SENDEMAIL_RESOURCE_NAME, DEFAULT_SENDEMAIL_TEXT)));
		}
		catch(android.content.ActivityNotFoundException e)
		{
			// The toast explains the failure; returning false lets the caller fall back to Not
			// Now.
			Toast.makeText(activity, getResourceString(activity.getResources(), NOEMAIL_RESOURCE_NAME, DEFAULT_NOEMAIL_TEXT), Toast.LENGTH_SHORT).show();
			return false;
		}

		// Return here only if we started an activity.
		return true;
	}

	/**
	 * Helper function to do replacement of {app_name} in a string with the current app name.
	 * @param src Source string.
	 * @return Result string.
	 */
	private static String doAppNameTokenReplacement(String src)
	{
		// Replaces every occurrence of the token. Requires the core's DCApp to exist already, or
		// this dereferences null.
		return(src.replace(APP_NAME_TOKEN, DCCore.getInstance().getDCApp().getAppFullName()));
	}
	
	/**
	 * Helper function to do substitution of various named fields.
	 * @param src Source string.
	 * @return Result string.
	 */
	private static String doFullTokenReplacement(String src)
	{
		DCApp app = DCCore.getInstance().getDCApp();
		// Version is written as name and code, for example "1.2 (34)". A token absent from the
		// source is left alone.
		return(src.replace(APP_NAME_TOKEN, app.getAppFullName())
				  .replace(APP_BUNDLE_TOKEN, app.getPackageName())
			      .replace(APP_VERSION_TOKEN, app.getCurrentVersion() + " (" + app.getCurrentVersionCode() + ")")
			      .replace(DEVICE_TOKEN, Build.MANUFACTURER + " " + Build.MODEL)
			      .replace(OS_TOKEN, Build.VERSION.RELEASE)
			      .replace(USER_ID_TOKEN, nativeGetUserID()));
	}

	/**
	 * Helper function to get a resource string by resource name.
	 * @param resources The resources to look in.
	 * @param name The name of the resource.
	 * @param defaultText The text used if the resource doesn't exist.
	 * @return The string.
	 */
	private static String getResourceString(Resources resources, String name, String defaultText)
	{
		// Get resource id, if it's not found return the default text.
		int resourceId = resources.getIdentifier(name, "string", DCCore.getInstance().getDCApp().getPackageName());
		String result;
		// getIdentifier returns 0 when no string with this name exists in the app package, so the
		// built-in default is used.
		if (resourceId != 0)
		{
			result = resources.getString(resourceId);
		}
		else
		{
			result = defaultText;
		}

		// Resolve any tokens.
		return(doAppNameTokenReplacement(result));
	}

	/**
	 * Implemented natively.
	 */
	protected static native String nativeGetStoreID();
	private native void nativeInit();
	private native void nativeOnFeedbackDismiss();
	private native void nativeOnNotNowDismiss();
	private native void nativeOnRateDismiss();
	private static native String nativeGetSupportEmail();
	private static native String nativeGetUserID();
	
	/**
	 * Called in code to actually show the application's store page.
	 */
	protected abstract void showAppStorePage();
}
