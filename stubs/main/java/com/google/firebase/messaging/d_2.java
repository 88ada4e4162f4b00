// Stand-in for Firebase messaging's notification display (obfuscated d_2): k picks the channel to use, d builds the notification a message shows, whose tap opens the launcher with the message's data.
package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.p_2;

public class d_2 {
    private static int requestCode;

    public static class a_2 {
        public final p_2.e_2 a;
        public final String b;
        public final int c;

        a_2(p_2.e_2 a, String b, int c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }

    public static String k(Context context, String msgChannel, Bundle metaData) {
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

    public static a_2 d(Context context, Context appContext, M_2 message, String channelId, Bundle metaData) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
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
        builder.setSmallIcon(icon).setContentTitle(message.p("gcm.n.title")).setContentText(message.p("gcm.n.body"))
                .setAutoCancel(true);
        String tag = message.p("gcm.n.tag");
        return new a_2(new p_2.e_2(builder), tag != null ? tag : "FCM-Notification:" + SystemClock.uptimeMillis(), 0);
    }
}
