/* Stand-in for the crash-report service's Constants: where crash files are kept. */
package net.hockeyapp.android;

import android.content.Context;

public class Constants {
    // The app's files folder; the engine's crash handler writes there.
    public static String FILES_PATH = null;

    public static void loadFromContext(Context context) {
        FILES_PATH = context.getFilesDir().getAbsolutePath();
    }
}
