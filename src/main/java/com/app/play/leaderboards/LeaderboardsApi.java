package com.app.play.leaderboards;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Leaderboard entry points: the screens to show and the loads and submissions to run.
 */
public interface LeaderboardsApi {
    /**
     * Both intent methods return an intent for the caller to start; neither starts a screen
     * itself.
     */
    Intent getAllLeaderboardsIntent(GoogleApiClient client);

    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    PendingResult<LeaderboardsResult> loadLeaderboards(GoogleApiClient client);

    PendingResult<ScoresResult> loadCurrentPlayerScore(GoogleApiClient client, String leaderboardId);

    /**
     * collection and timeSpan pass through as the caller's int codes; maxResults limits how many
     * score rows come back.
     */
    PendingResult<ScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int collection, int timeSpan, int maxResults, boolean forceReload);

    /**
     * The score is a long, so values past the int range pass through unchanged.
     */
    PendingResult<SubmitResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

    PendingResult<ScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int maxResults);

    /**
     * Result of a leaderboard list load.
     */
    interface LeaderboardsResult extends Result {
        /**
         * Call release() once done with the buffer the result holds.
         */
        void release();

        LeaderboardBuffer getLeaderboards();
    }

    /**
     * Result of a score load.
     */
    interface ScoresResult extends Result {
        /**
         * Release the result once done with its scores and leaderboard.
         */
        void release();

        Leaderboard getLeaderboard();

        ScoreBuffer getScores();
    }

    /**
     * Result of a score submission.
     */
    interface SubmitResult extends Result {
        void release();

        ScoreSubmissionBuffer getScoreSubmission();
    }
}
