// Stand-in for Pushwoosh's NotificationServiceExtension: the class named by the meta-data "com.pushwoosh.notification_service_extension" gets each push Pushwoosh receives, and each one the user opens.
package com.pushwoosh.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NotificationServiceExtension {
    private Context context;

    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    protected void startActivityForPushMessage(PushMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    static NotificationServiceExtension load(Context context) throws Exception {
        Bundle meta = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String name = meta == null ? null : meta.getString("com.pushwoosh.notification_service_extension");
        NotificationServiceExtension extension = name == null ? new NotificationServiceExtension()
                : (NotificationServiceExtension) Class.forName(name).getDeclaredConstructor().newInstance();
        extension.context = context.getApplicationContext();
        return extension;
    }

    /** A push reached Pushwoosh; true when the extension handled it. */
    public static boolean received(Context context, PushMessage message) {
        try {
            return load(context).onMessageReceived(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user opened a push that Pushwoosh showed. */
    public static void opened(Context context, PushMessage message) {
        try {
            load(context).startActivityForPushMessage(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
