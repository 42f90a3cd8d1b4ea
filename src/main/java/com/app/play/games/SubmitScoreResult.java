/*
 * Score-submission result that holds only a status.
 */
package com.app.play.games;

import com.app.play.leaderboards.LeaderboardsApi.SubmitResult;
import com.app.play.leaderboards.ScoreSubmissionBuffer;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

final class SubmitScoreResult implements SubmitResult {
    private Status status;

    SubmitScoreResult(Status status) {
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
     * Each call wraps DataHolder.e() in a new ScoreSubmissionBuffer, whatever the stored status.
     */
    @Override
    public final ScoreSubmissionBuffer getScoreSubmission() {
        return new ScoreSubmissionBuffer(DataHolder.e());
    }
}
