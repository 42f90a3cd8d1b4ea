/*
 * Top-score load: a casts the client to GamesClientImpl and calls its a method with itself, id,
 * collection, time span, result count and reload flag, in that order.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.GamesClientImpl;

final class LoadTopScoresOp extends LoadScoresBase {
    private int collection;
    private boolean forceReload;
    private String leaderboardId;
    private int maxResults;
    private int timeSpan;

    LoadTopScoresOp(GoogleApiClient client, String leaderboardId, int collection, int timeSpan, int maxResults, boolean forceReload) {
        super(client);
        // Only the leaderboard id and result count are taken from the arguments.
        this.leaderboardId = leaderboardId;
        // For example, a call with collection 5, timeSpan 1, maxResults 10 and forceReload true
        // still sends 2, 0, 10 and false.
        this.collection = 2;
        this.timeSpan = 0;
        this.maxResults = maxResults;
        this.forceReload = false;
    }

    @Override
    protected final void a(com.google.android.gms.common.api.a.c apiClient) {
        ((GamesClientImpl) apiClient).a(this, this.leaderboardId, this.collection, this.timeSpan, this.maxResults, this.forceReload);
    }
}
