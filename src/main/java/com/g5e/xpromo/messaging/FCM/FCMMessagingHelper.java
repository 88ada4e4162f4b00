package com.g5e.xpromo.messaging.FCM;

import android.content.Context;
import android.content.Intent;

import com.g5e.xpromo.messaging.Notification;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

/**
 * Converts Firebase messaging objects into this library's Notification and Intent forms.
 */
public class FCMMessagingHelper {

  // Following function will transform a Firebase Remote Message Notification
  // to an A3L Remote Message Notification
  public static Notification transformFCMNotificationToA3LNotification(
      RemoteMessage.Notification messageNotification) {

    // A null input yields null rather than an empty Notification.
    if (messageNotification == null) {
      return null;
    }

    // Using builder pattern to transform the FCMNotification to A3LNotification
    return new Notification.NotificationBuilder()
        .setTitle(messageNotification.getTitle())
        .setBody(messageNotification.getBody())
        .setIcon(messageNotification.getIcon())
        .setSound(messageNotification.getSound())
        .setVisibility(messageNotification.getVisibility())
        .setTitleLocKey(messageNotification.getTitleLocalizationKey())
        .setTitleLocArgs(messageNotification.getTitleLocalizationArgs())
        .setBodyLocKey(messageNotification.getBodyLocalizationKey())
        .setBodyLocArgs(messageNotification.getBodyLocalizationArgs())
        .setTag(messageNotification.getTag())
        .setSticky(messageNotification.getSticky())
        .setImage(Objects.toString(messageNotification.getImageUrl(), null))
        .setColor(messageNotification.getColor())
        .setChannelId(messageNotification.getChannelId())
        .setClickAction(messageNotification.getClickAction())
        .setDefaultSound(messageNotification.getDefaultSound())
        .setEventTime(messageNotification.getEventTime())
        .setNotificationCount(messageNotification.getNotificationCount())
        .setNotificationPriority(messageNotification.getNotificationPriority())
        .setLocalOnly(messageNotification.getLocalOnly())
        .createNotification();
  }

  public boolean isFCMAvailable(Context context) {
    boolean available = false;
    // Catching Throwable also covers errors such as NoClassDefFoundError, so any failure of the
    // check reads as unavailable.
    try {
      int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
      // Only SUCCESS counts as available; every other value leaves the flag false.
      if (status == ConnectionResult.SUCCESS) {
        available = true;
      }
    } catch (Throwable ignore) {
      // ignore all errors, FCM is treated as not available
    }
    return available;
  }

  // Following function will wrap a Firebase Remote Message
  // in an Intent
  public Intent transformFCMMessageIntoIntent(RemoteMessage remoteMessage) {
    Intent intent = new Intent();
    // These extras let receivers tell the platform apart and read back the original RemoteMessage,
    // which is Parcelable.
    intent.putExtra("MESSAGE_PLATFORM_TYPE", "FCM_REMOTE_MESSAGE");
    intent.putExtra("ORIGINAL_FCM_REMOTE_MESSAGE", remoteMessage);
    return intent;
  }
}
