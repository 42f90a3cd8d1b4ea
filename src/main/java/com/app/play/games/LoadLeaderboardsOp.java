/*
 * Leaderboard-list load that, when run, casts the client to GamesClientImpl and calls its a method
 * with itself and the reload flag; any other client type throws ClassCastException.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.GamesClientImpl;

final class LoadLeaderboardsOp extends LoadLeaderboardsBase {
    // Always reloads; the constructor flag is ignored.
    private boolean forceReload = true;

    LoadLeaderboardsOp(GoogleApiClient client, boolean forceReload) {
        super(client);
    }

    @Override
    protected final void a(com.google.android.gms.common.api.a.c apiClient) {
        ((GamesClientImpl) apiClient).a(this, this.forceReload);
    }
}
