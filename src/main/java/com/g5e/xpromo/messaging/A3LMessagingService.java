/*
 * Receives the library's own registration and message broadcasts and passes them to the subclass:
 * a registration intent's "deviceId" extra goes to onNewToken, a message intent is wrapped into a
 * RemoteMessage for onMessageReceived, and any other action is ignored.
 */
package com.g5e.xpromo.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class A3LMessagingService extends BroadcastReceiver {

    private final String TAG = "A3LMessagingService";

    public abstract void onNewToken(Context context, String token);

    public abstract void onMessageReceived(Context context, RemoteMessage remoteMessage);

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.g5e.xpromo.messaging.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "Received token:");
            String token = intent.getExtras().getString("deviceId");
            onNewToken(context, token);
        } else if ("com.g5e.xpromo.messaging.intent.MESSAGE".equals(intent.getAction())) {
            Log.d(TAG, "Received Message:");
            // Throws InvalidConfigException when the intent lacks a known MESSAGE_PLATFORM_TYPE
            // extra.
            RemoteMessage remoteMessage = RemoteMessage.createRemoteMessage(intent);
            onMessageReceived(context, remoteMessage);
        }
    }
}
