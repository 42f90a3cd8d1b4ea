/* Stand-in for the game services library's games interface: the services cannot be had here;
   the program's empty implementation needs only the type. */
package com.google.android.gms.games;

public interface b {
}
