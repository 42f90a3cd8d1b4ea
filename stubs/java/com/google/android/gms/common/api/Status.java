/* Stand-in for the game services library's Status: the services cannot be had here. Its codes
   are the ConnectionResult codes (SUCCESS 0, SIGN_IN_REQUIRED 4). */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
