// Stand-in for Pushwoosh's PushwooshNotificationSettings: lazyInitPushwoosh starts Pushwoosh, which fails while a test has made it unavailable.
package com.pushwoosh.notification;

import android.content.Context;

public class PushwooshNotificationSettings {
    private static boolean unavailable;

    public static void setUnavailable(boolean value) {
        unavailable = value;
    }

    public static void lazyInitPushwoosh(Context context) {
        if (unavailable) {
            throw new IllegalStateException("Pushwoosh is not available");
        }
        context.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE).edit().putBoolean("started", true).apply();
    }
}
