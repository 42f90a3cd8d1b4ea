/*
 * Base for achievement-list loads; a(Status) wraps the given status in an AchievementsLoadResult,
 * and subclasses supply the call that starts the load.
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

abstract class AchievementsLoadOp extends Games.BaseGamesApiMethodImpl {
    AchievementsLoadOp(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result a(Status status) {
        return new AchievementsLoadResult(status);
    }
}
