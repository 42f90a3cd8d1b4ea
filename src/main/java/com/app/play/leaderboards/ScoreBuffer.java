package com.app.play.leaderboards;

import com.google.android.gms.common.data.DataHolder;

/**
 * Buffer over the rows of a DataHolder holding scores.
 */
public final class ScoreBuffer {
    /**
     * The holder is kept as given; this class only stores it.
     */
    private final DataHolder dataHolder;

    public ScoreBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }
}
