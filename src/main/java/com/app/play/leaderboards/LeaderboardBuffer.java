package com.app.play.leaderboards;

import com.google.android.gms.common.data.DataHolder;

/**
 * Buffer over the rows of a DataHolder holding leaderboards.
 */
public final class LeaderboardBuffer {
    /**
     * The holder is kept as given; this class only stores it.
     */
    private final DataHolder dataHolder;

    public LeaderboardBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }
}
