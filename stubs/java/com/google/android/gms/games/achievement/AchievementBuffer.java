/* Stand-in for the game services library's AchievementBuffer: the services cannot be had here. */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataHolder;

public final class AchievementBuffer {
    private final DataHolder dataHolder;

    public AchievementBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    /** The number of achievements held: none, since no rows are ever loaded into a DataHolder here. */
    public int getCount() {
        return 0;
    }
}
