/* Stand-in for the game services library's Player: the services cannot be had here. */
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();

    String getPlayerId();
}
