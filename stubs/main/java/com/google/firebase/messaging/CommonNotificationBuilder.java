// Stand-in for Firebase messaging's CommonNotificationBuilder: getOrCreateChannel picks the channel to use, createNotificationInfo builds the notification a message shows, whose tap opens the launcher with the message's data.
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

/**
 * The notification is left to Firebase's defaults here, because this builder reads no gcm.n. field
 * other than title, body and tag.
 */
public class CommonNotificationBuilder {
    private static int requestCode;

    public static class DisplayNotificationInfo {
        public final NotificationCompat.Builder notificationBuilder;
        public final String tag;
        public final int id;

        DisplayNotificationInfo(NotificationCompat.Builder notificationBuilder, String tag, int id) {
            this.notificationBuilder = notificationBuilder;
            this.tag = tag;
            this.id = id;
        }
    }

    public static String getOrCreateChannel(Context context, String msgChannel, Bundle metaData) {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (msgChannel != null && nm.getNotificationChannel(msgChannel) != null) {
            return msgChannel;
        }
        String channel = metaData.getString("com.google.firebase.messaging.default_notification_channel_id");
        if (channel != null && nm.getNotificationChannel(channel) != null) {
            return channel;
        }
        channel = "fcm_fallback_notification_channel";
        if (nm.getNotificationChannel(channel) == null) {
            nm.createNotificationChannel(new NotificationChannel(channel, "Misc", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return channel;
    }

    public static DisplayNotificationInfo createNotificationInfo(Context context, Context appContext, NotificationParams message, String channelId, Bundle metaData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int icon = metaData.getInt("com.google.firebase.messaging.default_notification_icon",
                context.getApplicationInfo().icon);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            for (String key : message.data.keySet())
                if (!key.startsWith("google.") && !key.startsWith("gcm."))
                    open.putExtra(key, message.data.getString(key));
            builder.setContentIntent(PendingIntent.getActivity(context, ++requestCode, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Only the icon, title, body, tap intent and auto-cancel are set here. Firebase also
        // applies other gcm.n. fields, such as color, sound, sticky, visibility and localized
        // text.
        builder.setSmallIcon(icon).setContentTitle(message.getString("gcm.n.title")).setContentText(message.getString("gcm.n.body"))
                .setAutoCancel(true);
        String tag = message.getString("gcm.n.tag");
        return new DisplayNotificationInfo(builder, tag != null ? tag : "FCM-Notification:" + SystemClock.uptimeMillis(), 0);
    }
}
