/* Replacement for support-v4's ActivityCompat: the registry's support-v4 (r7) lacks requestPermissions, so this calls the framework's own. */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23; support-v4 falls back on older devices.
        activity.requestPermissions(permissions, requestCode);
    }
}
