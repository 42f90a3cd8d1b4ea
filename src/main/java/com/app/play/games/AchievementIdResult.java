/*
 * Result for achievement updates made through an AchievementIdOp; it keeps the operation that
 * built it and reports only the status it was given.
 */
package com.app.play.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;

final class AchievementIdResult implements UpdateAchievementResult {
    private AchievementIdOp request;
    private Status status;

    AchievementIdResult(AchievementIdOp achievementIdOp, Status status) {
        this.request = achievementIdOp;
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
