package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;

/**
 * Cross-platform social services (scoring) class.
 * To use this class:
 * - Subclass this class.
 * - Implement the required abstract functions.
 * - Override the activity events the service needs; the base has nothing to do in them.
 */
public abstract class DMSocialServices
{
	/**
	 * Activity resumed.
	 * @param act The activity.
	 */
	public void resume(Activity act)
	{
	}

	/**
	 * Activity started.
	 * @param act The activity.
	 */
	public void start(Activity act)
	{
	}

	/**
	 * Activity stopped.
	 * @param act The activity.
	 */
	public void stop(Activity act)
	{
	}

	/**
	 * Per-frame update.
	 * @param act The activity.
	 */
	public void update(Activity act)
	{
	}

	/**
	 * Activity paused.
	 * @param act The activity.
	 */
	public void pause(Activity act)
	{
	}

	/**
	 * Activity destroyed.
	 * @param act The activity.
	 */
	public void destroy(Activity act)
	{
	}

	/**
	 * Activity result handler.
	 * @param requestCode Request code.
	 * @param resultCode Result code.
	 * @param data Data from the Intent.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * @return The signed-in player's display name.
	 */
	public abstract String getScoringCurentPlayerDisplayName();

	/**
	 * @return The signed-in player's ID.
	 */
	public abstract String getScoringCurrentPlayerID();

	/**
	 * @return The ID of the last player who signed in.
	 */
	public abstract String getScoringLastPlayerID();

	/**
	 * @return Whether scoring is supported on this device.
	 */
	public abstract boolean isScoringSupported();

	/**
	 * @return Whether a player is signed in for scoring.
	 */
	public abstract boolean isScoringSignedIn();

	/**
	 * @return Whether a sign-in is in progress.
	 */
	public abstract boolean isScoringSigningIn();

	/**
	 * Begins signing in for scoring.
	 * @param force Whether the player may be asked to sign in.
	 */
	public abstract void scoringSignIn(boolean force);

	/**
	 * Signs out of scoring.
	 */
	public abstract void scoringSignOut();

	/**
	 * Implemented natively.
	 */
	protected native void nativeScoringSignedIn();
	/**
	 * Protected so subclasses can report sign-in and sign-out to the engine; nothing in this base
	 * calls them.
	 */
	protected native void nativeScoringSignedOut();
}
