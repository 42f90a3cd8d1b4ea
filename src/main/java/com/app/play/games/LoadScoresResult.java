/*
 * Score-load result that holds only a status.
 */
package com.app.play.games;

import com.app.play.leaderboards.Leaderboard;
import com.app.play.leaderboards.LeaderboardsApi.ScoresResult;
import com.app.play.leaderboards.ScoreBuffer;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

final class LoadScoresResult implements ScoresResult {
    private Status status;

    LoadScoresResult(Status status) {
        this.status = status;
    }

    /**
     * No buffer is kept, so release has nothing to free.
     */
    @Override
    public final void release() {
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    /**
     * No leaderboard is attached, so callers always get null and must check before use.
     */
    @Override
    public final Leaderboard getLeaderboard() {
        return null;
    }

    /**
     * Each call wraps DataHolder.e() in a new ScoreBuffer, whatever the stored status.
     */
    @Override
    public final ScoreBuffer getScores() {
        return new ScoreBuffer(DataHolder.e());
    }
}
