/*
 * Leaderboard API built on Games.a(client): the two intent methods ask that object directly, and
 * every load or submit wraps its arguments in an operation object and hands it to the client,
 * whose PendingResult is returned. Score loads share two operation types, and the current-player
 * score is simply a player-centered load asking for one entry.
 */
package com.app.play.games;

import android.content.Intent;

import com.app.play.leaderboards.LeaderboardsApi;
import com.app.play.leaderboards.LeaderboardsApi.LeaderboardsResult;
import com.app.play.leaderboards.LeaderboardsApi.ScoresResult;
import com.app.play.leaderboards.LeaderboardsApi.SubmitResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

public final class LeaderboardsImpl implements LeaderboardsApi {
    @Override
    public final Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return Games.a(client).q();
    }

    @Override
    public final Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        // Both -1 arguments go unchanged to the a method of the object from Games.a(client), next
        // to the leaderboard id.
        return Games.a(client).a(leaderboardId, -1, -1);
    }

    @Override
    public final PendingResult<LeaderboardsResult> loadLeaderboards(GoogleApiClient client) {
        // The true flag is ignored, since LoadLeaderboardsOp always sends true.
        return client.a(new LoadLeaderboardsOp(client, true));
    }

    @Override
    public final PendingResult<ScoresResult> loadCurrentPlayerScore(GoogleApiClient client, String leaderboardId) {
        // The player's own score: collection 2, time span 0 and one result.
        return loadPlayerCenteredScores(client, leaderboardId, 2, 0, 1, false);
    }

    /**
     * Every value is taken from the caller.
     */
    @Override
    public final PendingResult<ScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int collection, int timeSpan, int maxResults, boolean forceReload) {
        // forceReload travels unchanged, so a call from loadCurrentPlayerScore sends false.
        return client.a(new LoadPlayerCenteredScoresOp(client, leaderboardId, collection, timeSpan, maxResults, forceReload));
    }

    @Override
    public final PendingResult<SubmitResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        // The score goes through as a long, so values above the int range reach the client
        // unchanged.
        return client.b(new SubmitScoreOp(client, leaderboardId, score, null));
    }

    @Override
    public final PendingResult<ScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int maxResults) {
        // The 2, 0 and false given here match what LoadTopScoresOp stores anyway, so only
        // leaderboardId and maxResults shape the request.
        return client.a(new LoadTopScoresOp(client, leaderboardId, 2, 0, maxResults, false));
    }
}
