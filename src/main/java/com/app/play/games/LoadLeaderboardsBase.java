/*
 * Base for leaderboard-list loads; a(Status) wraps the given status in a LoadLeaderboardsResult,
 * and subclasses supply the call that starts the load.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

abstract class LoadLeaderboardsBase extends Games.BaseGamesApiMethodImpl {
    LoadLeaderboardsBase(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result a(Status status) {
        return new LoadLeaderboardsResult(status);
    }
}
