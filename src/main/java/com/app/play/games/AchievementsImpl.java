/*
 * Achievements entry point: the intent comes from Games.a(client), while each update or load
 * builds an operation object and hands it to the client, whose PendingResult is returned for the
 * caller to wait on.
 */
package com.app.play.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;

public final class AchievementsImpl implements Achievements {
    @Override
    public final Intent getAchievementsIntent(GoogleApiClient client) {
        return Games.a(client).r();
    }

    @Override
    public final PendingResult<UpdateAchievementResult> a(GoogleApiClient client, String achievementId) {
        // The id is passed twice, once to the shared base as its stored id and once to the reveal
        // operation for its own call.
        return client.b(new RevealAchievementOp(achievementId, client, achievementId));
    }

    @Override
    public final PendingResult<UpdateAchievementResult> a(GoogleApiClient client, String achievementId, int steps) {
        return client.b(new IncrementAchievementOp(achievementId, client, achievementId, steps));
    }

    @Override
    public final PendingResult<LoadAchievementsResult> b(GoogleApiClient client) {
        // The true flag has no effect here, because LoadAchievementsOp sends true whatever it
        // receives.
        return client.a(new LoadAchievementsOp(client, true));
    }
}
