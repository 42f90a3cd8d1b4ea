/* Stand-in for the advertising-id service's client: the service cannot be had here. It answers
   only when the services package is installed, with the device's ANDROID_ID as the id and the
   secure setting limit_ad_tracking (non-zero = limited) as the limit. */
package com.external.ads.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.IOException;

public final class AdvertisingIdHelper {
    private static final String SERVICES_PACKAGE = "com.google.android.gms";

    private AdvertisingIdHelper() {
    }

    public static Info getInfo(Context context)
            throws IOException, com.google.android.gms.common.d, com.google.android.gms.common.c {
        // Answers on any thread; the services' advertising-id client throws IllegalStateException
        // on the main thread.
        try {
            context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new com.google.android.gms.common.d("The services package is not installed.");
        }
        ContentResolver resolver = context.getContentResolver();
        return new Info(Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID),
                Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
