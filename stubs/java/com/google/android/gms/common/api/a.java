/* Stand-in for the game services library's API holder, whose nested c is the type of the client
   an operation runs against: the services cannot be had here. */
package com.google.android.gms.common.api;

public final class a {
    private a() {
    }

    /** A client that operations run against. */
    public interface c {
    }
}
