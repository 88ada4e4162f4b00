package com.g5e.xpromo.messaging.util;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the REGISTRATION and MESSAGE broadcasts that A3LMessagingService.onReceive reads,
 * addressed to the app's A3LMessagingService receiver (to the app's package when none is known).
 */
public class A3LMessagingServiceHelper {

  public static Intent getDeviceIdIntent(Context context, String token) {
    Intent intent = new Intent("com.g5e.xpromo.messaging.intent.REGISTRATION");
    intent.putExtra("deviceId", token);
    return address(context, intent);
  }

  /** Carries over all extras of the message intent. */
  public static Intent createMessageIntent(Context context, Intent messageIntent) {
    Intent intent = new Intent("com.g5e.xpromo.messaging.intent.MESSAGE");
    intent.putExtras(messageIntent);
    return address(context, intent);
  }

  private static Intent address(Context context, Intent intent) {
    String className = A3LMessagingHelper.a3LMessagingServiceClassName;
    if (className == null) {
      return intent.setPackage(context.getPackageName());
    }
    return intent.setClassName(context, className);
  }
}
