/* Stand-in for the game services library's Requests API: the services cannot be had here. */
package com.google.android.gms.games.request;

import android.os.Bundle;

import java.util.ArrayList;

public interface Requests {
    ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle);
}
