/*
 * Base for score loads; a(Status) wraps the given status in a LoadScoresResult, and subclasses
 * supply the call that starts the load.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

abstract class LoadScoresBase extends Games.BaseGamesApiMethodImpl {
    LoadScoresBase(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result a(Status status) {
        return new LoadScoresResult(status);
    }
}
