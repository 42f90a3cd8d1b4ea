/*
 * Checks how ObbManager finds, downloads, asks permission for and registers expansion files in the
 * app's obb folder. The files are named "main.N" or "patch.N" followed by OBB, where N is the
 * version read from the metadata bundle. block() puts a dangling link in place of a file, so the
 * file can be neither read nor created. askToWrite() leaves a launch waiting on the write
 * permission, using request code 32496. unreadable() leaves a started game whose expected patch
 * file cannot be read, using request code 19054 for read.
 */
package com.elritia.phoenix;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_COMPLETED;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

// Expansion files: found, downloaded, asked for, registered.
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest
{
	/**
	 * Suffix added to the kind and version, for example "main.1".
	 */
	private static final String OBB = ".com.elritia.americanfootball19.obb";
	/**
	 * Metadata key that holds the expected patch version.
	 */
	private static final String PATCH = "com.elritia.phoenix.PATCH_OBB_LAST_VERSION_CODE";
	private static final String[] READ = {READ_EXTERNAL_STORAGE}, WRITE = {WRITE_EXTERNAL_STORAGE};
	/**
	 * The result values for a granted and a denied permission.
	 */
	private static final int[] GRANT = {0}, DENY = {-1};

	// The obb folder outlives a test.
	@Before
	public void empty()
	{
		// Gives the shadow environment external storage so the obb folder exists, then deletes
		// files left by earlier tests.
		ShadowEnvironment.addExternalDir("storage");
		for (File file : RuntimeEnvironment.getApplication().getObbDir().listFiles())
		{
			file.delete();
		}
	}

	private static File obb(String name)
	{
		return(new File(RuntimeEnvironment.getApplication().getObbDir(), name + OBB));
	}

	// A dangling link: no file, and root can make none.
	private static void block(File file) throws Exception
	{
		// The old file or link is removed first, because createSymbolicLink will not replace an
		// existing path.
		Files.deleteIfExists(file.toPath());
		Files.createSymbolicLink(file.toPath(), Paths.get("/none/obb"));
	}

	private static String registered()
	{
		// The engine call logged when main.1 is registered.
		return("nativeRegisterPackFile " + obb("main.1") + " false");
	}

	private static ShadowApplication app()
	{
		return(shadowOf(RuntimeEnvironment.getApplication()));
	}

	private static AlertDialog dialog()
	{
		return(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void ok(AlertDialog dialog)
	{
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void resume()
	{
		// A pause and then a resume, which brings the activity back through onResume.
		Game.controller.pause().resume();
	}

	private static String frame()
	{
		Game.frames(1);
		// Returns the last engine call made by a single frame.
		return(Game.calls().get(Game.calls().size() - 1));
	}

	private static void requested(String[] permissions, int code)
	{
		// Checks both the request code and the permissions of the last permission request.
		assertEquals(code, shadowOf(Game.controller.get()).getLastRequestedPermission().requestCode);
		assertArrayEquals(permissions, shadowOf(Game.controller.get()).getLastRequestedPermission().requestedPermissions);
	}

	// The main file out of reach at launch; the prompt answered OK.
	private static Activity askToWrite() throws Exception
	{
		block(obb("main.1"));
		Activity activity = Game.launch();
		ObbManager manager = ObbManager.getInstance();
		// main.1 cannot be reached at launch, so the status is 20 rather than completed or failed.
		assertEquals(20, manager.getStatusCode());
		manager.showPermissionPrompt();
		AlertDialog prompt = dialog();
		assertEquals("Permission Required", shadowOf(prompt).getTitle());
		// Asking again while the prompt is open reuses the same dialog.
		manager.showPermissionPrompt();
		assertSame(prompt, dialog());
		ok(prompt);
		requested(WRITE, 32496);
		return(activity);
	}

	// A download delivers the main file; an expected patch file is out of reach.
	private static Activity unreadable() throws Exception
	{
		Activity activity = Game.start();
		// Version 1 of a patch file is expected, but patch.1 is blocked, so registration after the
		// download completes fails on it.
		DCCore.getInstance().getMetadataBundle().putInt(PATCH, 1);
		block(obb("patch.1"));
		assertTrue(obb("main.1").createNewFile());
		ObbManager.getInstance().onDownloadStateChanged(STATE_COMPLETED);
		return(activity);
	}

	@Test
	public void filesPresentAtLaunchAreCompleteAndRegisterOnce() throws Exception
	{
		assertTrue(obb("main.1").createNewFile());
		Game.launch();
		// Files present at launch need no download: the status is completed, registration happens
		// exactly once and no service is started.
		assertEquals(STATE_COMPLETED, ObbManager.getInstance().getStatusCode());
		assertEquals(1, Collections.frequency(Game.calls(), registered()));
		assertNull(app().getNextStartedService());
	}

	@Test
	public void missingFilesAreDownloadedThenRegistered() throws Exception
	{
		Game.launch();
		// With no files present, launch starts FileDownloaderService.
		assertEquals(FileDownloaderService.class.getName(), app().getNextStartedService().getComponent().getClassName());
		ObbManager manager = ObbManager.getInstance();
		// The failed state is kept, and the progress object is stored exactly as given.
		manager.onDownloadStateChanged(STATE_FAILED);
		assertEquals(STATE_FAILED, manager.getStatusCode());
		DownloadProgressInfo progress = new DownloadProgressInfo(100, 40);
		manager.onDownloadProgress(progress);
		assertSame(progress, manager.getProgressInfo());

		assertTrue(obb("main.1").createNewFile());
		Game.clearCalls();
		// Completion with main.1 now present makes registration the only engine call.
		manager.onDownloadStateChanged(STATE_COMPLETED);
		assertEquals(Collections.singletonList(registered()), Game.calls());
	}

	@Test
	public void withoutStorageAccessTheDownloadWaitsForTheAnswer() throws Exception
	{
		Activity activity = askToWrite();
		app().grantPermissions(WRITE);
		// Once write access is granted, the download service starts.
		activity.onRequestPermissionsResult(32496, WRITE, GRANT);
		assertNotNull(app().getNextStartedService());
		app().clearStartedServices();

		// Denied again, so the next askToWrite prompts once more.
		app().denyPermissions(WRITE);
		// Files that the grant makes readable need no download: they register at once.
		activity = askToWrite();
		// The link is replaced by a real file, so after the grant the file is found and no
		// download is needed.
		Files.delete(obb("main.1").toPath());
		assertTrue(obb("main.1").createNewFile());
		activity.onRequestPermissionsResult(32496, WRITE, GRANT);
		assertNull(app().getNextStartedService());
		assertEquals(STATE_COMPLETED, ObbManager.getInstance().getStatusCode());
		assertTrue(Game.calls().contains(registered()));

		activity = askToWrite();
		// A denial shows a dialog whose OK finishes the activity.
		activity.onRequestPermissionsResult(32496, WRITE, DENY);
		ok(dialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutReadAccessRegistrationRaisesErrorOneUntilGranted() throws Exception
	{
		Activity activity = unreadable();
		// Registration failed, so the next frame reports an error.
		assertEquals("nativeUpdateError", frame());
		Game.clearCalls();
		// No retry while the request is outstanding.
		resume();
		// No retry happens while the read request is still open.
		assertFalse(Game.calls().toString().contains("nativeSetError"));
		ok(dialog());
		requested(READ, 19054);

		// After a denial the denied dialog is kept, and frames keep reporting the error.
		activity.onRequestPermissionsResult(19054, READ, DENY);
		AlertDialog denied = dialog();
		assertEquals("nativeUpdateError", frame());
		// Back from the request, then once more: the retry asks anew.
		resume();
		resume();
		ok(dialog());
		requested(READ, 19054);

		app().grantPermissions(READ);
		Game.clearCalls();
		// A grant registers the files straight away, and the next frame is a normal update.
		activity.onRequestPermissionsResult(19054, READ, GRANT);
		assertEquals(registered(), Game.calls().get(0));
		assertEquals("nativeUpdate", frame());
		// The denied dialog from earlier still finishes the activity when OK is pressed.
		ok(denied);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionsNameTheFilesAndNoneExpectedCountsAsPresent() throws Exception
	{
		Game.launch();
		ObbManager manager = ObbManager.getInstance();
		Bundle metadata = DCCore.getInstance().getMetadataBundle();
		assertTrue(obb("main.1").createNewFile());
		metadata.putInt("com.elritia.phoenix.MAIN_OBB_LAST_VERSION_CODE", 2);
		// The path follows version 2 from the metadata, so an existing main.1 does not count as
		// present.
		assertEquals(obb("main.2").getPath(), manager.getObbPath(true));
		assertFalse(manager.hasObbFiles());

		// With no versions in the metadata, no files are expected; the blocked version-0 files are
		// ignored and the files count as present and accessible.
		metadata.clear();
		block(obb("main.0"));
		block(obb("patch.0"));
		assertTrue(manager.hasObbFiles() && manager.canAccessObbFiles());
		// Once patch version 3 is expected and patch.3 is missing, the files are no longer all
		// present.
		metadata.putInt(PATCH, 3);
		assertEquals(obb("patch.3").getPath(), manager.getObbPath(false));
		assertFalse(manager.hasObbFiles());
	}

	@Test
	public void anEmptyPermissionResultLetsTheRequestBeAskedAgain() throws Exception
	{
		Activity activity = unreadable();
		AlertDialog rationale = dialog();
		// An empty result, as from a cancelled request, closes the open read request, so the next
		// retry shows a new dialog while the error stays.
		activity.onRequestPermissionsResult(19054, new String[0], new int[0]);
		resume();
		resume();
		assertNotSame(rationale, dialog());
		assertEquals("nativeUpdateError", frame());

		activity = askToWrite();
		AlertDialog prompt = dialog();
		// An empty result for the write request likewise lets the prompt be built anew, and the
		// status stays 20.
		activity.onRequestPermissionsResult(32496, new String[0], new int[0]);
		ObbManager.getInstance().showPermissionPrompt();
		assertNotSame(prompt, dialog());
		assertEquals(20, ObbManager.getInstance().getStatusCode());
	}
}
