/*
 * Stand-in for the crash-report service's NativeCrashManager: the service cannot be had here, so
 * crash files are found and logged, not uploaded.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public class NativeCrashManager {
    private static final String TAG = "NativeCrashManager";

    // A crash leaves a flag file named crash.flag in FILES_PATH (the name this stand-in uses).
    public static boolean checkForCrashFlag() {
        File flag = new File(Constants.FILES_PATH, "crash.flag");
        if (flag.exists()) {
            flag.delete();
            return true;
        }
        return false;
    }

    // Logs each crash dump (.dmp) in FILES_PATH.
    public static void handleDumpFiles(Activity activity, String identifier) {
        File[] dumps = new File(Constants.FILES_PATH).listFiles((dir, name) -> name.endsWith(".dmp"));
        for (File dump : dumps) {
            Log.d(TAG, "Crash dump for " + identifier + ": " + dump.getAbsolutePath());
        }
    }
}
