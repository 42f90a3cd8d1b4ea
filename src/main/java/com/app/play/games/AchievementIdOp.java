/*
 * Base for achievement operations that carry an id: it keeps the id given at construction and
 * turns any status handed to a(Status) into an AchievementIdResult that points back at this
 * operation.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

abstract class AchievementIdOp extends Games.BaseGamesApiMethodImpl {
    private final String achievementId;

    public AchievementIdOp(String achievementId, GoogleApiClient client) {
        super(client);
        this.achievementId = achievementId;
    }

    @Override
    public final Result a(Status status) {
        return new AchievementIdResult(this, status);
    }
}
