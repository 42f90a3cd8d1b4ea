/*
 * Score submission: it keeps the leaderboard id, score and tag, and a casts the client to
 * GamesClientImpl and calls its a method with itself and those three values.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.GamesClientImpl;

final class SubmitScoreOp extends SubmitScoreBase {
    private String leaderboardId;
    private long score;
    private String tag;

    SubmitScoreOp(GoogleApiClient client, String leaderboardId, long score, String tag) {
        super(client);
        this.leaderboardId = leaderboardId;
        this.score = score;
        this.tag = null;
    }

    @Override
    protected final void a(com.google.android.gms.common.api.a.c apiClient) {
        ((GamesClientImpl) apiClient).a(this, this.leaderboardId, this.score, this.tag);
    }
}
