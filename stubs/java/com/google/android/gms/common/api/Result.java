/* Stand-in for the game services library's Result: the services cannot be had here. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
