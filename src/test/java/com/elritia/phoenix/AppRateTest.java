/*
 * Opens the rate dialog on a started game and presses each of its three buttons, checking the
 * intent each button starts and the engine callback it sends. The second test registers only a
 * browser for the web store page, which shows the fallback taken for each button. press() reopens
 * the dialog before every click and then idles the main looper so that posted work has run. Engine
 * calls are read through Game.calls().
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rate dialog as the engine shows it on the launched game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRateTest
{
	/**
	 * The web form of the store page, which is opened when nothing handles the market URI.
	 */
	private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=com.elritia.americanfootball19";

	private static void press(int button)
	{
		// Reopened on every press, because a button click dismisses the dialog.
		DCCore.getInstance().getDCAppRate().showAppRateDialog();
		((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the work that the click posted to the main looper before any checks are made.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDialogRatesSendsFeedbackOrWaits()
	{
		Activity activity = Game.start();
		DCCore.getInstance().getDCAppRate().showAppRateDialog();
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Rate Football Game?", shadowOf(dialog).getTitle().toString());
		assertEquals("If you're enjoying playing Football Game please take a moment to rate it.", shadowOf(dialog).getMessage().toString());
		// The labels are read by button role: positive, neutral and negative.
		assertEquals(Arrays.asList("Rate", "Send Feedback", "Not Now"), Arrays.asList(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString(), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));

		// Cleared so that the callback check below sees only the calls made by this press.
		Game.clearCalls();
		press(DialogInterface.BUTTON_POSITIVE);
		// Rate starts a VIEW intent on the market URI for the package.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.elritia.americanfootball19", store.getDataString());
		assertTrue(Game.calls().contains("nativeOnRateDismiss"));

		press(DialogInterface.BUTTON_NEUTRAL);
		// The started intent wraps the email intent in EXTRA_INTENT, and the checks read that
		// inner intent.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("User Feedback for Football Game", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body lines are joined with the platform line separator, so the expected text is
		// built with it as well.
		String n = System.lineSeparator();
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("App Name: Football Game (com.elritia.americanfootball19)" + n + "App Version: 1.0 (1)" + n));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("User ID: player-1" + n));
		assertTrue(Game.calls().contains("nativeOnFeedbackDismiss"));

		Game.clearCalls();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Game.calls().contains("nativeOnNotNowDismiss"));
	}

	@Test
	public void withoutAStoreAppOrAnEmailClientTheWebPageAndNotNowFollow()
	{
		Activity activity = Game.start();
		// With checkActivities on, Robolectric refuses intents that nothing resolves, so the
		// market URI fails and only the browser registered below can open the web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), browser);

		press(DialogInterface.BUTTON_POSITIVE);
		// Rate falls back to the web page when the market intent cannot start.
		assertEquals(WEB_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

		Game.clearCalls();
		press(DialogInterface.BUTTON_NEUTRAL);
		// With no email client, a toast is shown and the dismissal is reported as Not Now rather
		// than as feedback.
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
		assertTrue(Game.calls().contains("nativeOnNotNowDismiss"));
		assertFalse(Game.calls().contains("nativeOnFeedbackDismiss"));
	}
}
