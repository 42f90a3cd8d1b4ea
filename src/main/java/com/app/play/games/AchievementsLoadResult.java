/*
 * Achievement-list result that holds only a status.
 */
package com.app.play.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;

final class AchievementsLoadResult implements LoadAchievementsResult {
    private Status status;

    AchievementsLoadResult(Status status) {
        this.status = status;
    }

    /**
     * No buffer is kept, so there is nothing to free; each buffer from getAchievements is its own
     * object.
     */
    @Override
    public final void release() {
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    /**
     * Builds a new AchievementBuffer around DataHolder.e() on every call, whatever the stored
     * status.
     */
    @Override
    public final AchievementBuffer getAchievements() {
        return new AchievementBuffer(DataHolder.e());
    }
}
