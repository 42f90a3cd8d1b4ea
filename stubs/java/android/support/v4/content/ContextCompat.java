/* Replacement for support-v4's ContextCompat: the registry's support-v4 (r7) lacks checkSelfPermission, so this calls the framework's own. */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23, unlike support-v4, which works on every level.
        return context.checkSelfPermission(permission);
    }
}
