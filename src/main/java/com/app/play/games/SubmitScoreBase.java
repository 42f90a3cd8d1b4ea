/*
 * Base for score submissions; a(Status) wraps the given status in a SubmitScoreResult, and
 * subclasses supply the call that sends the score.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class SubmitScoreBase extends Games.BaseGamesApiMethodImpl {
    protected SubmitScoreBase(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result a(Status status) {
        return new SubmitScoreResult(status);
    }
}
