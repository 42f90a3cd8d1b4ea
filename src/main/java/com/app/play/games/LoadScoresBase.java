package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

/**
 * Base for score loads; a failure status becomes a LoadScoresResult.
 */
abstract class LoadScoresBase extends Games.BaseGamesApiMethodImpl {
    private LoadScoresBase(GoogleApiClient client) {
        super(client);
    }

    /**
     * The byte only selects this constructor and is never read.
     */
    LoadScoresBase(GoogleApiClient client, byte unused) {
        this(client);
    }

    @Override
    public final Result a(Status status) {
        return new LoadScoresResult(status);
    }
}
