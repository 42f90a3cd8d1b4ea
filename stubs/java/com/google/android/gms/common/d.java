/* Stand-in for the game services library's exception for services that are not available: the
   services cannot be had here. */
package com.google.android.gms.common;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
