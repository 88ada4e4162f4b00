package com.g5e.xpromo.messaging.ADM.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.util.A3LMessagingServiceHelper;

/**
 * Relays ADM's broadcasts to the rest of this library: a message as the MESSAGE broadcast, a
 * registration id as the REGISTRATION one. Topic replies and errors are left to EventReceiver.
 */
public class A3LMessagingADMPlatformListener extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if ("com.amazon.device.messaging.intent.RECEIVE".equals(intent.getAction())) {
      Intent messageIntent = new ADMMessagingHelper().transformADMMessageIntoIntent(intent);
      context.sendBroadcast(A3LMessagingServiceHelper.createMessageIntent(context, messageIntent));
    } else if ("com.amazon.device.messaging.intent.REGISTRATION".equals(intent.getAction())
        && intent.hasExtra("registration_id")) {
      String token = intent.getStringExtra("registration_id");
      context.sendBroadcast(A3LMessagingServiceHelper.getDeviceIdIntent(context, token));
    }
  }
}
