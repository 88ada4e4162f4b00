package com.g5e.xpromo.messaging.FCM;

import android.content.Context;
import android.content.Intent;

import com.g5e.xpromo.messaging.Notification;
import com.google.android.gms.common.b_2;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Converts Firebase messaging objects into this library's Notification and Intent forms.
 */
public class FCMMessagingHelper {

  // Following function will transform a Firebase Remote Message Notification
  // to an A3L Remote Message Notification
  public static Notification transformFCMNotificationToA3LNotification(
      RemoteMessage.b_2 messageNotification) {

    // A null input yields null rather than an empty Notification.
    if (messageNotification == null) {
      return null;
    }

    // Using builder pattern to transform the FCMNotification to A3LNotification
    return new Notification.NotificationBuilder()
        .setTitle(messageNotification.r())
        .setBody(messageNotification.a())
        .setIcon(messageNotification.i())
        .setSound(messageNotification.o())
        .setVisibility(messageNotification.u())
        .setTitleLocKey(messageNotification.t())
        .setTitleLocArgs(messageNotification.s())
        .setBodyLocKey(messageNotification.c())
        .setBodyLocArgs(messageNotification.b())
        .setTag(messageNotification.q())
        .setSticky(messageNotification.p())
        .setImage(messageNotification.j())
        .setColor(messageNotification.f())
        .setChannelId(messageNotification.d())
        .setClickAction(messageNotification.e())
        .setDefaultSound(messageNotification.g())
        .setEventTime(messageNotification.h())
        .setNotificationCount(messageNotification.m())
        .setNotificationPriority(messageNotification.n())
        .setLocalOnly(messageNotification.k())
        .createNotification();
  }

  public boolean isFCMAvailable(Context context) {
    boolean mFCMAvailable = false;
    // Catching Throwable also covers errors such as NoClassDefFoundError, so any failure of the
    // check reads as unavailable.
    try {
      int error = b_2.h().i(context);
      // Only a result of 0 counts as available; every other value leaves the flag false.
      if (error == 0) {
        mFCMAvailable = true;
      }
    } catch (Throwable ignore) {
      // ignore all errors, FCM is treated as not available
    }
    return mFCMAvailable;
  }

  // Following function will transform a Firebase Remote Message
  // to an A3L Remote Message
  public Intent transformFCMMessageIntoIntent(RemoteMessage remoteMessage) {
    Intent intent = new Intent();
    // These extras let receivers tell the platform apart and read back the original RemoteMessage,
    // which is Parcelable.
    intent.putExtra("MESSAGE_PLATFORM_TYPE", "FCM_REMOTE_MESSAGE");
    intent.putExtra("ORIGINAL_FCM_REMOTE_MESSAGE", remoteMessage);
    return intent;
  }
}
