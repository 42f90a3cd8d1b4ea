/*
 * Achievement reveal operation: it keeps the id and, when run, casts the client to GamesClientImpl
 * and passes itself and the id to that client's a method.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.GamesClientImpl;

final class RevealAchievementOp extends AchievementIdOp {
    private String achievementId;

    RevealAchievementOp(String resultId, GoogleApiClient client, String achievementId) {
        super(resultId, client);
        this.achievementId = achievementId;
    }

    @Override
    public final void a(com.google.android.gms.common.api.a.c apiClient) {
        ((GamesClientImpl) apiClient).a(this, this.achievementId);
    }
}
