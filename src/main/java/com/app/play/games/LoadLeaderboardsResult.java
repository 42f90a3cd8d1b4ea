/*
 * Leaderboard-list result that holds only a status.
 */
package com.app.play.games;

import com.app.play.leaderboards.LeaderboardBuffer;
import com.app.play.leaderboards.LeaderboardsApi.LeaderboardsResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

final class LoadLeaderboardsResult implements LeaderboardsResult {
    private Status status;

    LoadLeaderboardsResult(Status status) {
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
     * Each call builds a new LeaderboardBuffer around DataHolder.e(), whatever the stored status,
     * so callers must still check getStatus.
     */
    @Override
    public final LeaderboardBuffer getLeaderboards() {
        return new LeaderboardBuffer(DataHolder.e());
    }
}
