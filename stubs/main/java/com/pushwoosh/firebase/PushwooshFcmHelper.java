// Stand-in for Pushwoosh's Firebase helper: hands each Firebase push to Pushwoosh's notification service extension and keeps the latest token.
package com.pushwoosh.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import java.util.Map;

public class PushwooshFcmHelper {
    private static String token;

    public static void reset() {
        token = null;
    }

    public static void onMessageReceived(Context context, RemoteMessage message) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        NotificationServiceExtension.received(context, new PushMessage(data));
    }

    public static void onTokenRefresh(String newToken) {
        token = newToken;
    }
}
