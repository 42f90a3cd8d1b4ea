/* Stand-in for the game services library's availability check: the services cannot be had here.
   They count as available when their package is installed on the device. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class b {
    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** SUCCESS when the services package is installed, else SERVICE_MISSING. */
    public int a(Context context) {
        // Only presence is checked. The library also returns SERVICE_VERSION_UPDATE_REQUIRED,
        // SERVICE_DISABLED or SERVICE_INVALID, which this never does.
        try {
            context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Shows a plain dialog naming the error, on the activity's UI thread. */
    public void b(Activity activity, int errorCode) {
        String message = "Game services are not available: " + errorName(errorCode) + " (" + errorCode + ").";
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    private static String errorName(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case ConnectionResult.SERVICE_INVALID:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN";
        }
    }
}
