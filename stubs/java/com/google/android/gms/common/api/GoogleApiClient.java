/* Stand-in for the game services library's API client and its sign-in service: the services
   cannot be had here. connect() signs in the device's first account of type com.google; with
   none it reports SIGN_IN_REQUIRED with a resolution that opens the account picker. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.internal.GamesClientImpl;

public final class GoogleApiClient {
    private static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final GamesClientImpl gamesClient = new GamesClientImpl(this);
    /** The signed-in account's name; null while not connected. */
    private String accountName;

    public GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    /**
     * Synchronous: the callback runs before connect returns, while the library connects
     * asynchronously and reports later.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            accountName = accounts[0].name;
            connectionCallbacks.onConnected();
        } else {
            Intent picker = AccountManager.newChooseAccountIntent(null, null, new String[] {ACCOUNT_TYPE},
                    null, null, null, null);
            connectionFailedListener.onConnectionFailed(
                    new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker));
        }
    }

    public void disconnect() {
        accountName = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    public String getAccountName() {
        return accountName;
    }

    public GamesClientImpl getGamesClient() {
        return gamesClient;
    }

    public <R extends Result> PendingResult<R> a(PendingResult<? extends Result> operation) {
        return b(operation);
    }

    /** Runs the operation against the games client when connected, else completes it with SIGN_IN_REQUIRED. */
    @SuppressWarnings("unchecked")
    public <R extends Result> PendingResult<R> b(PendingResult<? extends Result> operation) {
        if (isConnected()) {
            operation.a(gamesClient);
        } else {
            operation.complete(new Status(ConnectionResult.SIGN_IN_REQUIRED));
        }
        return (PendingResult<R>) operation;
    }
}
