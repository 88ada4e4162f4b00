// Stand-in for Firebase's FirebaseMessagingService: a message or a new token (NEW_TOKEN, extra "token") arrives as the start intent, which handleIntent hands to onMessageReceived or onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        else
            onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
