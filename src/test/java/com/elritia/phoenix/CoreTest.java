/*
 * Drives the launched game through Game (launch, first surface, frames and lifecycle), then checks
 * the engine calls that were recorded and the core's state. Input and lifecycle events are queued
 * and only reach the engine on a later frame, so most checks come after Game.frames. Work that
 * runs on other threads, such as the screenshot and the advertising id, is waited for with
 * Game.await, and error reports are caught by a local HTTP server.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start path and the core's jobs, through the launched game.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	@Test
	public void launchBuildsTheCoreAndStartsTheEngineOnTheFirstSurface()
	{
		// The launch intent's data URI and extras reach the engine only after it starts, as
		// nativeOpenUrl and as JSON in nativeNotificationReceived.
		Intent intent = new Intent("com.elritia.NOTIFY", Uri.parse("game://open/level"));
		intent.putExtra("campaign", "spring");
		Activity activity = Game.launch(intent);
		DCCore core = DCCore.getInstance();
		assertSame(activity, core.getActivity());
		assertTrue(core instanceof DCCoreGoogle);
		assertTrue(core.getDMSocialServices() instanceof GooglePlayGamesServices);
		assertTrue(core.getDCFile() instanceof PackFileRegistrar);
		// Launching alone does not start the engine; the first surface does.
		assertFalse(Game.calls().contains("nativeStart 1280 720"));
		Game.surface(1280, 720);
		assertNotNull(core.getDCApp());
		assertTrue(Game.calls().containsAll(Arrays.asList("nativeRebuild", "nativeStart 1280 720", "nativeOpenUrl game://open/level",
			"nativeNotificationReceived com.elritia.NOTIFY {\"campaign\":\"spring\"}", "nativeSurfaceChanged 1280 720")));
	}

	@Test
	public void framesDeliverTouchesBackPressesTimerResetsAndErrors()
	{
		Activity activity = Game.start();
		// One frame runs first so that start-up calls are flushed before the log is cleared.
		Game.frames(1);
		Game.clearCalls();
		Game.view().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.onBackPressed();
		// The touch and the back press reach nothing yet, because both are queued for the GL
		// thread.
		assertEquals(Collections.emptyList(), Game.calls());
		Game.frames(1);
		// The next frame delivers them in order: the touch, then the update, then the back press.
		assertEquals(Arrays.asList("nativeTouchEvent 0 0 10 20", "nativeUpdate", "nativeBackPressed"), Game.calls());

		Game.clearCalls();
		// Losing and then regaining focus queues a timer reset, which the next frame sends as its
		// second-last call.
		Game.view().onWindowFocusChanged(activity, false);
		Game.view().onWindowFocusChanged(activity, true);
		Game.frames(1);
		assertEquals("nativeResetTimer", Game.calls().get(Game.calls().size() - 2));

		DCCore core = DCCore.getInstance();
		// While error 7 is raised, frames send nativeUpdateError instead of nativeUpdate;
		// clearError(3) leaves error 7 in place, so all three frames still report the error.
		core.raiseError(7, "broken");
		Game.clearCalls();
		Game.frames(2);
		core.clearError(3);
		Game.frames(1);
		assertEquals(Collections.nCopies(3, "nativeUpdateError"), Game.calls());
		core.clearError(7);
		Game.frames(1);
		assertTrue(Game.calls().contains("nativeUpdate"));
	}

	@Test
	public void lifecycleReachesTheCoreOnceAndAnUnpausedRunIsAbnormal()
	{
		Activity activity = Game.start();
		Game.clearCalls();
		// Pause arrives through both the lifecycle and focus loss, and resume through both as
		// well, yet each reaches the engine only once.
		Game.controller.pause();
		Game.view().onWindowFocusChanged(activity, false);
		Game.controller.resume();
		Game.view().onWindowFocusChanged(activity, true);
		assertEquals(1, Collections.frequency(Game.calls(), "nativePause"));
		assertEquals(1, Collections.frequency(Game.calls(), "nativeResume"));
		assertFalse(DCCore.getInstance().appAbnormallyTerminated);

		// A new run while the last one never paused.
		Game.start();
		// The earlier run never paused before this new start, so the core flags an abnormal
		// termination and passes the flag to the engine.
		assertTrue(DCCore.getInstance().appAbnormallyTerminated);
		assertTrue(Game.calls().contains("nativeSetAppAbnormalTerminateFlag true"));
	}

	@Test
	public void aSurfaceTheOtherWayRoundIsSwappedAndANewSizeRestarts()
	{
		Game.start();
		Game.clearCalls();
		// A portrait 720x1280 surface is swapped to 1280x720; that matches the current size, so
		// the engine is not restarted.
		Game.renderer().onSurfaceChanged(Game.GL, 720, 1280);
		assertEquals(Arrays.asList("nativeSurfaceChanged 1280 720"), Game.calls());
		// A different size restarts the engine at that size and then reports the change.
		Game.renderer().onSurfaceChanged(Game.GL, 1920, 1080);
		assertTrue(Game.calls().containsAll(Arrays.asList("nativeRestart 1920 1080", "nativeSurfaceChanged 1920 1080")));
	}

	@Test
	public void timeSynchronicityIsStoredForTheNextStartAndReset()
	{
		Game.start();
		// The stored values are loaded at the next start, where 1000.7 reaches the engine as 1000.
		DCCore.getInstance().storeTimeSynchronicity(1000.7, 2000, 3000);
		Game.start();
		assertTrue(Game.calls().contains("nativeLoadTimeSynchronicity 1000 2000 3000"));
		// After a reset, the next start loads nothing.
		DCCore.getInstance().resetTimeSynchronicity();
		Game.start();
		assertFalse(Game.calls().toString().contains("nativeLoadTimeSynchronicity"));
	}

	@Test
	public void anEarlyErrorReportIsPostedOnceTheModulesExist() throws Exception
	{
		BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		// The server sets the JVM's HTTP proxy to itself, so the report POST arrives in the queue.
		HttpServer server = Game.reportServer(requests);
		try
		{
			Game.launch();
			// Sent before any surface, so the report waits until the modules exist.
			DCCore.getInstance().sendErrorReport("Title", "Details");
			Game.surface(1280, 720);
			// The surface alone does not post the report; the frame below does.
			assertTrue(requests.isEmpty());
			Game.frames(1);
			String report = "";
			// Other requests can arrive first, so the queue is polled until the report carrying
			// the title shows up.
			while (!report.contains("Title"))
			{
				report = requests.poll(10, TimeUnit.SECONDS);
			}
			String n = System.lineSeparator();
			assertTrue(report.startsWith("POST http://reports.example/reportruntimeerror\ncom.elritia.americanfootball19" + n + "Title" + n + "Details" + n
				+ "App name: americanfootball19(Football Game)" + n + "App version: 1.0" + n));
		}
		finally
		{
			// Clears the proxy properties so later tests send nothing to this server.
			Game.stop(server);
		}
	}

	@Test
	public void aCrashFlagMarksAnAbnormalEndAndTrackingSetsUp() throws Exception
	{
		Activity activity = Game.start();
		// A crash flag file is left in the files folder, as if a run had crashed.
		assertTrue(new File(activity.getFilesDir(), "crash.flag").createNewFile());
		DCCore core = DCCore.getInstance();
		// Setting up crash handling finds the flag, marks the run as abnormal and deletes the
		// file; breakpad is pointed at the files folder.
		core.setupCrashManager("beta");
		core.setupTracking("tracking");
		assertTrue(core.appAbnormallyTerminated);
		assertFalse(new File(activity.getFilesDir(), "crash.flag").exists());
		assertTrue(Game.calls().contains("nativeSetupBreakpad " + activity.getFilesDir().getAbsolutePath()));
	}

	@Test
	public void displaySleepIsTheWindowFlagAndAScreenshotReachesTheEngineAsJpeg()
	{
		Activity activity = Game.start();
		DCCore core = DCCore.getInstance();
		core.setDisplaySleep(false);
		assertFalse(core.getDisplaySleep());
		// Display sleep turned off sets FLAG_KEEP_SCREEN_ON on the window.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		core.setDisplaySleep(true);
		assertTrue(core.getDisplaySleep());

		core.setScreenshotParameters(320, 0.8f);
		core.takeScreenshot();
		// The screenshot arrives from another thread; its call ends with the hex of the first
		// bytes, where ffd8ff is the JPEG start marker.
		List<String> calls = Game.await("nativeScreenshotTaken");
		assertTrue(calls.get(calls.size() - 1).matches("nativeScreenshotTaken \\d+ ffd8ff"));
	}

	@Test
	public void theAdvertisingIdIsEnabledOnlyWithPlayServicesAndUnlimitedTracking()
	{
		Game.start();
		// With no Play services package installed, the advertising id is disabled.
		Game.await("nativeDisableAdvertisingID");

		// With the Play services package installed and an ANDROID_ID set, the next start enables
		// the advertising id with that id.
		Game.install("com.google.android.gms");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Game.start();
		Game.await("nativeEnableAdvertisingID a1b2c3");

		// Setting limit_ad_tracking to 1 disables the advertising id again.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 1);
		Game.start();
		Game.await("nativeDisableAdvertisingID");
	}
}
