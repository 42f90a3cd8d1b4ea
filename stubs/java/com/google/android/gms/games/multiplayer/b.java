/* Stand-in for the game services library's real-time multiplayer interface: the services cannot be had here;
   the program's empty implementation needs only the type. */
package com.google.android.gms.games.multiplayer;

public interface b {
}
