/*
 * Achievement increment operation: it keeps the id and step count and, when run, casts the client
 * to GamesClientImpl and passes itself, the id and the steps to that client's a method.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.GamesClientImpl;

final class IncrementAchievementOp extends AchievementIdOp {
    private String achievementId;
    private int steps;

    IncrementAchievementOp(String resultId, GoogleApiClient client, String achievementId, int steps) {
        super(resultId, client);
        this.achievementId = achievementId;
        this.steps = steps;
    }

    @Override
    public final void a(com.google.android.gms.common.api.a.c apiClient) {
        ((GamesClientImpl) apiClient).a(this, this.achievementId, this.steps);
    }
}
