/*
 * Forwards Firebase messaging callbacks as app broadcasts. Each received message is wrapped in an
 * intent marked as an FCM remote message and passed through the shared service helper. Each new
 * token becomes the same device-ID broadcast that ADMRegistrar sends when it has no callback.
 */
package com.g5e.xpromo.messaging.FCM.messaging;

import android.content.Intent;

import com.g5e.xpromo.messaging.FCM.FCMMessagingHelper;
import com.g5e.xpromo.messaging.util.A3LMessagingServiceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class A3LMessagingFCMPlatformListener extends FirebaseMessagingService {

  private final String TAG = "A3LFCMPlatformListener";

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Intent intent = new FCMMessagingHelper().transformFCMMessageIntoIntent(message);
    Intent messageReceivedIntent = A3LMessagingServiceHelper.createMessageIntent(this, intent);
    sendBroadcast(messageReceivedIntent);
  }

  @Override
  public void onNewToken(String token) {
    Intent deviceIdIntent = A3LMessagingServiceHelper.getDeviceIdIntent(this, token);
    sendBroadcast(deviceIdIntent);
  }
}
