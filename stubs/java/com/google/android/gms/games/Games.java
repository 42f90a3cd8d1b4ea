/* Stand-in for the game services library's Games entry class: the services cannot be had here.
   Players is the program's own PlayerImpl; operations extend BaseGamesApiMethodImpl. */
package com.google.android.gms.games;

import com.app.play.games.PlayerImpl;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.internal.GamesClientImpl;

public final class Games {
    public static final Players Players = new PlayerImpl();

    private Games() {
    }

    /** The client's games client. */
    public static GamesClientImpl a(GoogleApiClient client) {
        return client.getGamesClient();
    }

    /** Base of the games operations that a GoogleApiClient runs. */
    public abstract static class BaseGamesApiMethodImpl extends PendingResult<Result> {
        /** Made for a client; nothing is kept, since the client that runs it hands over the games client. */
        public BaseGamesApiMethodImpl(GoogleApiClient client) {
        }
    }
}
