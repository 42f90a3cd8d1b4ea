/*
 * Players implementation whose getCurrentPlayer returns whatever p() gives on the object from
 * Games.a(client).
 */
package com.app.play.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;

public final class PlayerImpl implements Players {
    @Override
    public final Player getCurrentPlayer(GoogleApiClient client) {
        return Games.a(client).p();
    }
}
