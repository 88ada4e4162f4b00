/*
 * Splits an ADM intent's extras into a data map and an optional Notification: the builder scans
 * the keys once, then parses the prefixed keys into typed notification fields.
 */
package com.g5e.xpromo.messaging.ADM.messaging;

import android.os.Bundle;

import com.g5e.xpromo.messaging.Notification;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * An ADM message. Its extras are the data, except the "a3l.notification." ones, which make the
 * notification (null when there are none), and the library's platform tag.
 */
public class ADMRemoteMessage {

  private final Map<String, String> data;
  private final Notification notification;

  private ADMRemoteMessage(Map<String, String> data, Notification notification) {
    this.data = data;
    this.notification = notification;
  }

  public Map<String, String> getData() {
    return data;
  }

  public Notification getNotification() {
    return notification;
  }

  /**
   * Holds the extras bundle by reference and reads it again each time a value is needed.
   */
  public static class ADMRemoteMessageBuilder {

    private static final String NOTIFICATION_PREFIX = "a3l.notification.";
    private final Bundle extras;

    public ADMRemoteMessageBuilder(Bundle extras) {
      this.extras = extras;
    }

    public ADMRemoteMessage build() {
      Map<String, String> data = new HashMap<>();
      boolean hasNotification = false;
      // Any one prefixed key makes a notification; the rest go to data except the platform tag,
      // and Bundle.getString stores null for a value that is not a String.
      for (String key : extras.keySet()) {
        if (key.startsWith(NOTIFICATION_PREFIX)) {
          hasNotification = true;
        } else if (!"MESSAGE_PLATFORM_TYPE".equals(key)) {
          data.put(key, extras.getString(key));
        }
      }
      return new ADMRemoteMessage(data, hasNotification ? buildNotification() : null);
    }

    private Notification buildNotification() {
      // Absent keys stay null; a numeric field whose text is not a number, such as event_time
      // "12a", throws NumberFormatException out of build.
      return new Notification.NotificationBuilder()
          .setTitle(text("title"))
          .setBody(text("body"))
          .setIcon(text("icon"))
          .setSound(text("sound"))
          .setVisibility(number("visibility"))
          .setTitleLocKey(text("title_loc_key"))
          .setTitleLocArgs(list("title_loc_args"))
          .setBodyLocKey(text("body_loc_key"))
          .setBodyLocArgs(list("body_loc_args"))
          .setTag(text("tag"))
          .setSticky(flag("sticky"))
          .setImage(text("image"))
          .setColor(text("color"))
          .setChannelId(text("channel_id"))
          .setClickAction(text("click_action"))
          .setDefaultSound(flag("default_sound"))
          .setEventTime(text("event_time") == null ? null : Long.valueOf(text("event_time")))
          .setNotificationCount(number("notification_count"))
          .setNotificationPriority(number("notification_priority"))
          .setLocalOnly(flag("local_only"))
          .createNotification();
    }

    private String text(String name) {
      return extras.getString(NOTIFICATION_PREFIX + name);
    }

    private Integer number(String name) {
      // Null for a missing key; "42" gives 42.
      return text(name) == null ? null : Integer.valueOf(text(name));
    }

    private boolean flag(String name) {
      // Case-sensitive: only "1" and "true" count, so "TRUE" or a missing key gives false.
      return "1".equals(text(name)) || "true".equals(text(name));
    }

    /** Loc args come as a JSON array of strings. */
    private String[] list(String name) {
      if (text(name) == null) {
        return null;
      }
      // The text '["a","b"]' gives {"a", "b"}; malformed JSON returns null, the same as a missing
      // key.
      try {
        JSONArray array = new JSONArray(text(name));
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
          values[i] = array.getString(i);
        }
        return values;
      } catch (JSONException e) {
        return null;
      }
    }
  }
}
