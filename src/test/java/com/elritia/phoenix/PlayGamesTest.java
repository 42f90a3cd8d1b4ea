/*
 * Tests the game-services side of the launched game through Robolectric: availability, silent and
 * interactive sign-in, sign-out and reconnection across the activity lifecycle. Each test first
 * decides whether the services package is installed and whether a device account exists. It then
 * drives the activity through Game.controller and checks three things: the services object's
 * state, the dialogs shown, and the calls that reached the engine. Availability comes from whether
 * the services package is installed, and a connect signs in the first account of the matching
 * type. Without such an account, connect fails with SIGN_IN_REQUIRED and an account-picker
 * resolution.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Play Games availability, sign-in, sign-out and lifecycle on the launched game.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	private static final String GMS = "com.google.android.gms";

	private static ShadowPackageManager packages()
	{
		return(shadowOf(RuntimeEnvironment.getApplication().getPackageManager()));
	}

	/**
	 * Adds an account of the type GoogleApiClient.connect looks up, so the next connect succeeds
	 * instead of failing with SIGN_IN_REQUIRED.
	 */
	private static void addAccount()
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
	}

	private static GooglePlayGamesServices services()
	{
		return((GooglePlayGamesServices)DCCore.getInstance().getDMSocialServices());
	}

	/**
	 * Reads a private field by reflection; a wrong name throws NoSuchFieldException, which fails
	 * the test.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return(field.get(owner));
	}

	/**
	 * Takes the activity through a full leave-and-return cycle, so the stop and start hooks both
	 * run.
	 */
	private static void restart()
	{
		Game.controller.pause().stop().restart().start().resume();
	}

	@Test
	public void missingPlayServicesAreReportedOnceAndFoundAfterInstalling() throws Exception
	{
		BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		HttpServer server = Game.reportServer(requests);
		try
		{
			// The launch checks twice: on creation and on resume.
			Game.launch();
			// Still one dialog, although availability was checked twice during the launch.
			assertEquals(1, ShadowDialog.getShownDialogs().size());
			// The failure is held as a pending report before any surface exists.
			assertEquals(1, ((List<?>)field(DCCore.class, DCCore.getInstance(), "pendingErrorReports")).size());
			assertFalse(services().isScoringSupported());
			// A surface and two frames let the pending report go out; it must reach the server
			// within ten seconds and name the missing-service result with its code 1.
			Game.surface(1280, 720);
			Game.frames(2);
			assertTrue(requests.poll(10, TimeUnit.SECONDS).contains("ConnectionResult.SERVICE_MISSING (1)"));
			Game.controller.pause().resume();
			// A further failed check within the same run sends no second report and shows no
			// second dialog.
			assertNull(requests.poll(1, TimeUnit.SECONDS));
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		}
		finally
		{
			// Stops the server even when an assertion above fails.
			Game.stop(server);
		}
		Game.install(GMS);
		// With the package present, the resume check now yields SUCCESS, which enables scoring and
		// creates an API client.
		Game.controller.pause().resume();
		assertTrue(services().isScoringSupported());
		assertNotNull(services().getGoogleApiClient());
	}

	@Test
	public void withoutAnAppIdScoringIsUnsupportedAndNothingShows()
	{
		Game.install(GMS);
		Game.launch();
		// With the app id gone and the package missing, the test expects no dialog, so the check
		// must never get as far as showing the error.
		DCCore.getInstance().getMetadataBundle().remove("com.google.android.gms.games.APP_ID");
		packages().deletePackage(GMS);
		Game.controller.pause().resume();
		assertFalse(services().isScoringSupported());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void silentSignInFailsWithoutAnAccountAndSignsInWithOne()
	{
		Game.install(GMS);
		Game.start();
		GooglePlayGamesServices services = services();
		// With no account, connect fails with SIGN_IN_REQUIRED; a silent sign-in does not open the
		// picker, so it is neither signing in nor signed in.
		services.scoringSignIn(false);
		assertFalse(services.isScoringSigningIn());
		assertFalse(services.isScoringSignedIn());

		addAccount();
		services.scoringSignIn(false);
		assertTrue(services.isScoringSignedIn());
		// The player id is a name-based UUID of the account name, so it is the same on every
		// sign-in with that account.
		String id = Games.Players.getCurrentPlayer(services.getGoogleApiClient()).getPlayerId();
		assertEquals(id, services.getScoringCurrentPlayerID());
		assertEquals(id, services.getScoringLastPlayerID());
		assertEquals("ann@example.com", services.getScoringCurentPlayerDisplayName());
		// Over two frames the engine must hear of the sign-in exactly once, not once per frame.
		Game.clearCalls();
		Game.frames(2);
		assertEquals(1, Collections.frequency(Game.calls(), "nativeScoringSignedIn"));
	}

	@Test
	public void interactiveSignInPicksAnAccountOrFailsWhenCancelled()
	{
		Game.install(GMS);
		Activity activity = Game.start();
		GooglePlayGamesServices services = services();
		services.scoringSignIn(true);
		// The interactive sign-in started the account picker from the failed result's resolution
		// and stays in the signing-in state until that screen answers.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(services.isScoringSigningIn());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertFalse(services.isScoringSigningIn());
		assertFalse(services.isScoringSignedIn());

		services.scoringSignIn(true);
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The account is added after the picker opened, so the reconnect that follows RESULT_OK
		// finds it.
		addAccount();
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
		assertTrue(services.isScoringSignedIn());
		assertFalse(services.isScoringSigningIn());
	}

	@Test
	public void signingOutDisconnectsAndTheGamesScreenSignOutTellsTheEngine()
	{
		Game.install(GMS);
		addAccount();
		PhoenixActivity activity = Game.start();
		GooglePlayGamesServices services = services();
		services.scoringSignIn(false);
		String id = services.getScoringCurrentPlayerID();
		services.scoringSignOut();
		assertFalse(services.isScoringSignedIn());
		// Signing out disconnects the client but keeps the current player id.
		assertEquals(id, services.getScoringCurrentPlayerID());

		services.scoringSignIn(false);
		Game.clearCalls();
		// Delivers the request and result codes that, by the asserts below, make the activity sign
		// out and notify the engine.
		activity.onActivityResult(9002, 10001, null);
		assertFalse(services.isScoringSignedIn());
		assertTrue(Game.calls().contains("nativeScoringSignedOut"));
		// A full restart does not sign the player back in after this kind of sign-out.
		restart();
		assertFalse(services.isScoringSignedIn());
	}

	@Test
	public void stopDisconnectsAndStartReconnectsASignedInPlayer() throws Exception
	{
		Game.install(GMS);
		addAccount();
		Activity activity = Game.start();
		GooglePlayGamesServices services = services();
		services.scoringSignIn(false);
		GoogleGamesClientWrapper client = (GoogleGamesClientWrapper)field(GooglePlayGamesServices.class, services, "gamesClient");
		Game.controller.pause().stop();
		assertFalse(services.isScoringSignedIn());
		// Stopping disconnects the player and detaches the activity from the wrapper; restarting
		// attaches the same activity again and reconnects.
		assertNull(client.activity);
		Game.controller.restart().start();
		assertSame(activity, client.activity);
		assertTrue(services.isScoringSignedIn());
	}
}
