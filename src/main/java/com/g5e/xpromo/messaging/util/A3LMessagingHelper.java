/*
 * Finds the app's A3LMessagingService receiver for broadcast addressing, and picks the push
 * platform from the two availability helpers.
 */
package com.g5e.xpromo.messaging.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.g5e.xpromo.messaging.A3LMessagingService;
import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.FCM.FCMMessagingHelper;

public class A3LMessagingHelper {

  private static final String TAG = "A3LMessagingHelper";

  /** The app's A3LMessagingService receiver, which A3LMessagingServiceHelper addresses. */
  static String a3LMessagingServiceClassName;

  private final ADMMessagingHelper admMessagingHelper;
  private final FCMMessagingHelper fcmMessagingHelper;

  public A3LMessagingHelper(
      ADMMessagingHelper admMessagingHelper, FCMMessagingHelper fcmMessagingHelper) {
    this.admMessagingHelper = admMessagingHelper;
    this.fcmMessagingHelper = fcmMessagingHelper;
  }

  /** Keeps the first receiver of the app that extends A3LMessagingService. */
  public void populateA3LMessagingServiceClassName(Context context) {
    ActivityInfo[] receivers;
    // A missing package or an app with no receivers returns early, leaving the shared class name
    // as it was, null if never set, so broadcasts fall back to the package.
    try {
      receivers =
          context
              .getPackageManager()
              .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS)
              .receivers;
    } catch (PackageManager.NameNotFoundException e) {
      return;
    }
    if (receivers == null) {
      return;
    }
    for (ActivityInfo receiver : receivers) {
      try {
        // Loaded without initializing, so receiver static initializers do not run during the scan.
        Class<?> receiverClass = Class.forName(receiver.name, false, context.getClassLoader());
        if (A3LMessagingService.class.isAssignableFrom(receiverClass)) {
          // The first assignable receiver in the order PackageManager lists them wins; later ones
          // are not checked.
          a3LMessagingServiceClassName = receiver.name;
          return;
        }
      } catch (ClassNotFoundException e) {
        // A receiver that cannot be loaded is logged and skipped.
        Log.d(TAG, "Receiver class not found: " + receiver.name);
      }
    }
  }

  /** ADM takes precedence over FCM; null when neither is available. */
  public String getPlatform(Context context) {
    // Checks ADM first, so a device with both available reports ADM_PLATFORM.
    if (admMessagingHelper.isADMAvailable(context)) {
      return "ADM_PLATFORM";
    } else if (fcmMessagingHelper.isFCMAvailable(context)) {
      return "FCM_PLATFORM";
    }
    return null;
  }
}
