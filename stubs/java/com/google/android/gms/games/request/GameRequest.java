/* Stand-in for the game services library's GameRequest: the services cannot be had here. */
package com.google.android.gms.games.request;

public interface GameRequest {
}
