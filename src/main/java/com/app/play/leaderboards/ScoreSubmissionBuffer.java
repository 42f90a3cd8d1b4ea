package com.app.play.leaderboards;

import com.google.android.gms.common.data.DataHolder;

/**
 * Buffer over the rows of a DataHolder holding a score submission.
 */
public final class ScoreSubmissionBuffer {
    /**
     * The holder is kept as given; this class only stores it.
     */
    private final DataHolder dataHolder;

    public ScoreSubmissionBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }
}
