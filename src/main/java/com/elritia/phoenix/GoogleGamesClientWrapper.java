package com.elritia.phoenix;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Wraps the games API client: signs the player in silently or interactively, resolves a failed
 * sign-in through its own activity request, and reports the outcome to a listener.
 */
final class GoogleGamesClientWrapper
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Log tag.
	 */
	private static final String TAG = "GamesClientWrapper";
	/**
	 * Request code of the sign-in resolution started for a result.
	 */
	private static final int RESOLUTION_REQUEST_CODE = 9001;

	/**
	 * Receives the outcome of a sign-in.
	 */
	interface GoogleGamesClientListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/**
	 * The API client.
	 */
	public GoogleApiClient apiClient = null;
	/**
	 * The current activity; cleared on stop and given again on start.
	 */
	public Activity activity = null;
	/**
	 * Sign-in listener.
	 */
	private GoogleGamesClientListener listener = null;
	/**
	 * Set while an interactive sign-in is pending, so a failure with a resolution starts it.
	 */
	private boolean interactiveSignIn = false;
	/**
	 * Set once the player has signed in and cleared when they sign out; onStart connects only
	 * while it is set.
	 */
	private boolean connectOnStart = false;

	/**
	 * Constructor.
	 * @param act The activity.
	 */
	GoogleGamesClientWrapper(Activity act)
	{
		activity = act;
		// This object serves as both connection callback and failure listener.
		apiClient = new GoogleApiClient(act, this, this);
	}

	/**
	 * Sets the sign-in listener.
	 * @param listener_ The listener.
	 */
	void setListener(GoogleGamesClientListener listener_)
	{
		listener = listener_;
	}

	/**
	 * Activity started: keeps the activity and connects if the player signed in before and did not
	 * sign out.
	 * @param act The activity.
	 */
	void onStart(Activity act)
	{
		activity = act;
		debugLog("onStart");

		// Connects only after a sign-in that has not been undone, so a signed-out player is never
		// reconnected on start.
		if (connectOnStart)
		{
			debugLog("Connecting client.");
			apiClient.connect();
		}
	}

	/**
	 * Connects without asking the player; a failure is reported as a failed sign-in.
	 */
	void beginSilentSignIn()
	{
		debugLog("Beginning silent sign-in.");
		// Cleared so a failure goes to the listener rather than starting a resolution.
		interactiveSignIn = false;
		apiClient.connect();
	}

	/**
	 * Connects, and on a failure that has a resolution starts it so the player can sign in.
	 */
	void beginInteractiveSignIn()
	{
		debugLog("Beginning interactive sign-in.");
		// A failure with a resolution will start it, at most once per call.
		interactiveSignIn = true;
		apiClient.connect();
	}

	/**
	 * Activity result handler: the answer to the sign-in resolution.
	 * @param requestCode Request code.
	 * @param resultCode Result code.
	 */
	void onActivityResult(int requestCode, int resultCode)
	{
		// Other request codes belong to other handlers.
		if (requestCode != RESOLUTION_REQUEST_CODE)
		{
			return;
		}

		if (resultCode == Activity.RESULT_OK)
		{
			debugLog("Resolution succeeded; connecting again.");
			// interactiveSignIn was cleared when the resolution started, so a second failure
			// reports failure instead of showing another resolution.
			apiClient.connect();
		}
		else
		{
			debugLog("Resolution ended with result " + resultCode + ".");
			// The listener is called without a null check, so setListener must run before any
			// sign-in.
			listener.onSignInFailed();
		}
	}

	/**
	 * Signs out: disconnects and remembers the sign-out.
	 */
	void signOut()
	{
		debugLog("Signing out.");
		// Cleared before disconnecting, so the next onStart stays disconnected.
		connectOnStart = false;
		apiClient.disconnect();
	}

	/**
	 * Forgets pending sign-in state.
	 */
	void resetSignInState()
	{
		// Unlike signOut, this leaves the connection as it is.
		interactiveSignIn = false;
		connectOnStart = false;
	}

	/**
	 * Disconnects the client.
	 */
	void disconnect()
	{
		apiClient.disconnect();
	}

	/**
	 * Checks that there is an API client.
	 * @param operation The operation that needs it.
	 */
	void assertConfigured(String operation)
	{
		if (apiClient == null)
		{
			throw new IllegalStateException("No GoogleApiClient for " + operation + ".");
		}
	}

	/**
	 * Writes a debug log line.
	 * @param message The message.
	 */
	void debugLog(String message)
	{
		Log.d(TAG, message);
	}

	/**
	 * The client connected: the player is signed in.
	 */
	@Override
	public void onConnected()
	{
		debugLog("Connected.");
		interactiveSignIn = false;
		// Remembered so that later starts reconnect without asking the player.
		connectOnStart = true;
		listener.onSignInSucceeded();
	}

	/**
	 * The client failed to connect.
	 * @param result The failure.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("Connection failed with error " + result.getErrorCode() + ".");

		if (interactiveSignIn && result.hasResolution())
		{
			// Only one resolution per interactive sign-in; its answer arrives in onActivityResult.
			interactiveSignIn = false;
			// The activity must be set here; the resolution starts from it.
			result.startResolutionForResult(activity, RESOLUTION_REQUEST_CODE);
		}
		else
		{
			// Cleared on every path, so the next failure is judged afresh.
			interactiveSignIn = false;
			listener.onSignInFailed();
		}
	}
}
