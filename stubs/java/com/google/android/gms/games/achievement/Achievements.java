/* Stand-in for the game services library's Achievements API and its results: the services cannot
   be had here. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {
    Intent getAchievementsIntent(GoogleApiClient client);

    /** Reveals an achievement. */
    PendingResult<UpdateAchievementResult> a(GoogleApiClient client, String achievementId);

    /** Increments an achievement by a number of steps. */
    PendingResult<UpdateAchievementResult> a(GoogleApiClient client, String achievementId, int steps);

    /** Loads the achievements. */
    PendingResult<LoadAchievementsResult> b(GoogleApiClient client);

    interface UpdateAchievementResult extends Result {
    }

    interface LoadAchievementsResult extends Result {
        void release();

        AchievementBuffer getAchievements();
    }
}
