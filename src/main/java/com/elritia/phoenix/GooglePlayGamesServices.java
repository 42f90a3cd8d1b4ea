/*
 * Adapts Google Play Games sign-in and player identity to the engine's DMSocialServices hooks.
 * checkPlayServices validates the manifest APP_ID and the Play Services status code, and it
 * creates the GoogleGamesClientWrapper on the first passing check. That check runs at
 * construction, on resume, and from update once at least 60 seconds have passed. Wrapper callbacks
 * set signingIn and signInPending, and update later reports a finished sign-in to native code. The
 * last signed-in player ID is kept in shared preferences as a fallback.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

// Phoenix's DMSocialServices implementation to use with Play Games services.
public final class GooglePlayGamesServices
	extends DMSocialServices
	implements GoogleGamesClientWrapper.GoogleGamesClientListener {
			   
	/**
	 * Stays null until a check first returns SUCCESS, and is kept even if later checks fail, so
	 * each use below tests it for null first.
	 */
	private GoogleGamesClientWrapper gamesClient = null;
	private SignInRetryScheduler signInRetryScheduler = null;
	/**
	 * True from scoringSignIn until a listener callback reports failure or success; it stays false
	 * if no wrapper exists when sign-in is requested.
	 */
	private boolean signingIn = false;
	private boolean servicesAvailable = false;
	/**
	 * Starts at SUCCESS, so the first failing check always shows the dialog and sends an error
	 * report.
	 */
	private int lastErrorCode = ConnectionResult.SUCCESS;
	/**
	 * Every path through checkPlayServices updates this, so update reruns the check at most once
	 * per 60000 ms window.
	 */
	private long lastCheckMillis = 0;
	/**
	 * Set by onSignInSucceeded and cleared by update; volatile so a flag written from the listener
	 * callback is seen by the thread running update.
	 */
	private volatile boolean signInPending = false;

	// Constructor.
	public GooglePlayGamesServices() {
		// Runs before the scheduler is built, so the wrapper may already exist, with this object
		// as its listener, when construction ends.
		checkPlayServices();
		signInRetryScheduler = new SignInRetryScheduler(this);
	}

	@Override
	public final void resume(Activity act) {
		super.resume(act);
		checkPlayServices();
	}
	
	@Override
	public final void start(Activity act) {
		super.start(act);
		
		if (gamesClient != null)
		{
			gamesClient.onStart(act);
		}
	}

	@Override
	public final void stop(Activity act) {
		super.stop(act);
		
		if (gamesClient != null) {
			gamesClient.debugLog("onStop");
			gamesClient.assertConfigured("onStop");

			// Disconnects only a connected client, then drops the wrapper's activity reference.
			if (gamesClient.apiClient.isConnected()) {
				gamesClient.debugLog("Disconnecting client due to onStop");
				gamesClient.apiClient.disconnect();
			} else {
				gamesClient.debugLog("Client already disconnected when we got onStop.");
			}

			gamesClient.activity = null;
		}
	}

	@Override
	public final void update(Activity act) {
		super.update(act);
		
		// Report a completed sign-in from the update thread.
		if (signInPending) {
			signInPending = false;
			nativeScoringSignedIn();
		}

		// With lastCheckMillis at 1000, the first update at or after 61000 reruns the check.
		if ((System.currentTimeMillis() - lastCheckMillis) >= 60000) {
			checkPlayServices();
		}
	}

	@Override
	public final void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);

		if (gamesClient != null)
		{
			// This request and result code pair is treated as a sign-out: sign-in state is reset,
			// the client is disconnected and native code is told; every other result goes to the
			// wrapper.
			if (requestCode == 9002 && resultCode == 10001) {
				// Sign out.
				gamesClient.resetSignInState();
				gamesClient.disconnect();
				nativeScoringSignedOut();
			} else {
				gamesClient.onActivityResult(requestCode, resultCode);
			}
		}
	}

	public final GoogleApiClient getGoogleApiClient() {
		try {
			if (gamesClient != null) {
				// The exception is caught just below, so a wrapper without an apiClient yields
				// null, the same as a missing wrapper.
				if (gamesClient.apiClient == null) {
					throw new IllegalStateException("No GoogleApiClient. Did you call setup()?");
				}
				return gamesClient.apiClient;
			}
		} catch (Exception ex) {}
		return null;
	}

	private Player getCurrentPlayer() {
		try {
			GoogleApiClient apiCli = getGoogleApiClient();

			return apiCli != null ? Games.Players.getCurrentPlayer(apiCli) : null;
		} catch (Exception ex) {}
		return null;
	}

	@Override
	public final String getScoringCurentPlayerDisplayName() {
		Player currentPlayer = getCurrentPlayer();

		return currentPlayer != null ? currentPlayer.getDisplayName() : "";
	}

	@Override
	public final String getScoringCurrentPlayerID() {
		Player currentPlayer = getCurrentPlayer();

		// Falls back to the stored ID, which is the empty string if no sign-in has ever succeeded.
		return currentPlayer != null ? currentPlayer.getPlayerId() : getScoringLastPlayerID();
	}

	@Override
	public final String getScoringLastPlayerID() {
		return DCCore.getInstance().getSharedPreferences().getString("GameServices_LastID", "");
	}

	@Override
	public final boolean isScoringSupported() {
		return servicesAvailable;
	}

	@Override
	public final boolean isScoringSignedIn() {
		return gamesClient != null && gamesClient.apiClient != null && gamesClient.apiClient.isConnected();
	}

	@Override
	public final boolean isScoringSigningIn() {
		return signingIn;
	}

	@Override
	public final void scoringSignIn(boolean force) {
		if (gamesClient != null) {
			signingIn = true;

			if (force) {
				gamesClient.beginInteractiveSignIn();
			}
			else {
				gamesClient.beginSilentSignIn();
			}
		}
	}

	@Override
	public final void scoringSignOut() {
		if (gamesClient != null) {
			gamesClient.signOut();
		}
	}

	@Override
	public final void onSignInFailed() {
		signingIn = false;
	}

	@Override
	public final void onSignInSucceeded() {
		signInRetryScheduler.reset();
		signingIn = false;
		signInPending = true;
		
		// Remember the signed-in player's ID.
		SharedPreferences.Editor prefEditor = DCCore.getInstance().getSharedPreferences().edit();

		// If no current player can be read, getScoringCurrentPlayerID returns the stored ID, so
		// the stored value is rewritten unchanged; apply writes asynchronously.
		prefEditor.putString("GameServices_LastID", this.getScoringCurrentPlayerID());
		prefEditor.apply();
	}

	// Checks Google Play Services for this Activity, reports errors,
	// and sets up GoogleGamesClientWrapper if it is working.
	private void checkPlayServices() {
		PhoenixApplication app = DCCore.getInstance().getApplication();
		Activity act = DCCore.getInstance().getActivity();
		
		// Check manifest data to make sure required data exists.
		Bundle metadata = DCCore.getInstance().getMetadataBundle();

		// Manifest failures record SERVICE_INVALID and the time; because lastErrorCode is set, a
		// later status of SERVICE_INVALID counts as unchanged and is not reported.
		if (metadata == null) {
			Log.e("Google Play Games", "Cannot query manifest meta-data which is required for Google Play Games integration.");
			servicesAvailable = false;
			lastCheckMillis = System.currentTimeMillis();
			lastErrorCode = ConnectionResult.SERVICE_INVALID;
			return;
		}

		String appId = metadata.getString("com.google.android.gms.games.APP_ID", "");

		if (appId.isEmpty()) {
			Log.e("Google Play Games", "Expected a meta-data tag called \"com.google.android.gms.games.APP_ID\" in manifest data, but could not be found; Google Play Games support will be disabled until this is defined.");
			servicesAvailable = false;
			lastCheckMillis = System.currentTimeMillis();
			lastErrorCode = ConnectionResult.SERVICE_INVALID;
			return;
		}

		try {
			// Any value other than ConnectionResult.SUCCESS marks services unavailable.
			int errCode = com.google.android.gms.common.b.a().a(app);

			if (errCode != ConnectionResult.SUCCESS) {
				servicesAvailable = false;

				// Handle a new or different error condition.
				if (lastErrorCode != errCode) {
					// Only a changed code gets here: SUCCESS then SERVICE_MISSING reports once, a
					// repeat SERVICE_MISSING a minute later is silent, and a switch to
					// SERVICE_DISABLED reports again.
					com.google.android.gms.common.b.a().b(act, errCode);
					String errorName;
					String errorDesc;

					// Set human readable error message if it's one we're already expecting.
					switch (errCode) {
					case ConnectionResult.SERVICE_INVALID:
						errorName = "ConnectionResult.SERVICE_INVALID (" + errCode + ")";
						errorDesc = "Google Play Services is not authentic / invalid, and will need rectifying to an authentic / valid version in order for Google Play Games to work.";
						break;
					case ConnectionResult.SERVICE_MISSING:
						errorName = "ConnectionResult.SERVICE_MISSING (" + errCode + ")";
						errorDesc = "Google Play Services is missing on the device and needs installing in order for Google Play Games to work.";
						break;
					case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
						errorName = "ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED (" + errCode + ")";
						errorDesc = "Google Play Services is old and an update is required before Google Play Games will work.";
						break;
					case ConnectionResult.SERVICE_DISABLED:
						errorName = "ConnectionResult.SERVICE_DISABLED (" + errCode + ")";
						errorDesc = "Google Play Services has been disabled and will need re-enabling in order for Google Play Games to work.";
						break;
					default:
						errorName = "<<UNKNOWN>> (" + errCode + ")";
						errorDesc = "Error code returned by GooglePlayServicesUtil.isGooglePlayServicesAvailable() is not known to the SDK!!";
						break; // Not really needed.
					}

					DCCore.getInstance().sendErrorReport(errorName, errorDesc);
				}
			} else {
				servicesAvailable = true;

				// If Play Services newly become available, or if this is the first time we checked, create the games client.
				if (gamesClient == null) {
					// Created once; later passing checks keep the existing wrapper and its
					// connection.
					gamesClient = new GoogleGamesClientWrapper(act);
					gamesClient.setListener(this);
				}
			}
			
			// Stored on success too, so a failure following a success always counts as new.
			lastErrorCode = errCode;
		} catch(Exception e) {
			servicesAvailable = false;
			lastErrorCode = ConnectionResult.SERVICE_INVALID;
		}

		lastCheckMillis = System.currentTimeMillis();
	}
}
