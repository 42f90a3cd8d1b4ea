/*
 * Player-centered score load: the constructor copies all five request values as given, and a casts
 * the client to GamesClientImpl and calls its b method with itself followed by id, collection,
 * time span, result count and reload flag.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.GamesClientImpl;

final class LoadPlayerCenteredScoresOp extends LoadScoresBase {
    private int collection;
    private boolean forceReload;
    private String leaderboardId;
    private int maxResults;
    private int timeSpan;

    LoadPlayerCenteredScoresOp(GoogleApiClient client, String leaderboardId, int collection, int timeSpan, int maxResults, boolean forceReload) {
        super(client);
        // For example, from loadCurrentPlayerScore these fields become collection 2, time span 0,
        // maxResults 1 and forceReload false.
        this.leaderboardId = leaderboardId;
        this.collection = collection;
        this.timeSpan = timeSpan;
        this.maxResults = maxResults;
        this.forceReload = forceReload;
    }

    @Override
    protected final void a(com.google.android.gms.common.api.a.c apiClient) {
        ((GamesClientImpl) apiClient).b(this, this.leaderboardId, this.collection, this.timeSpan, this.maxResults, this.forceReload);
    }
}
