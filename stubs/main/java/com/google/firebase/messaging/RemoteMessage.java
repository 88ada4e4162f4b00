// Stand-in for Firebase's RemoteMessage: a Parcelable over the message's extras; "gcm.n." extras are its notification, the other non-"google." ones its data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage implements Parcelable {
    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    String text(String key) {
        return bundle.getString(key);
    }

    Integer number(String key) {
        return text(key) == null ? null : Integer.valueOf(text(key));
    }

    int priority(String key) {
        return "high".equals(text(key)) ? 1 : "normal".equals(text(key)) ? 2 : 0;
    }

    public String getCollapseKey() { return text("collapse_key"); }
    public String getFrom() { return text("from"); }
    public String getMessageId() { return text("google.message_id"); }
    public String getMessageType() { return text("message_type"); }
    public int getOriginalPriority() { return priority("google.original_priority"); }
    public int getPriority() { return priority("google.priority"); }
    public String getSenderId() { return text("google.c.sender.id"); }
    /**
     * Values are read only as Bundle strings here, so a Long under google.sent_time or google.ttl
     * reads as 0, and text that is not a number throws. Firebase accepts a Long and falls back to
     * 0 on text it cannot parse.
     */
    public long getSentTime() { return text("google.sent_time") == null ? 0 : Long.parseLong(text("google.sent_time")); }
    public String getTo() { return text("google.to"); }
    public int getTtl() { return number("google.ttl") == null ? 0 : number("google.ttl"); }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, text(key));
            }
        }
        return data;
    }

    /**
     * Any gcm.n. key makes a notification here. Firebase instead checks the gcm.n.e flag.
     */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return new Notification();
            }
        }
        return null;
    }

    public class Notification {
        String n(String name) { return text("gcm.n." + name); }
        boolean flag(String name) { return "1".equals(n(name)) || "true".equals(n(name)); }
        Integer num(String name) { return number("gcm.n." + name); }

        String[] list(String name) {
            if (n(name) == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(n(name));
                String[] values = new String[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = array.getString(i);
                }
                return values;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getTitle() { return n("title"); }
        public String getBody() { return n("body"); }
        public String getIcon() { return n("icon"); }
        public String getSound() { return n("sound"); }
        public Integer getVisibility() { return num("visibility"); }
        public String getTitleLocalizationKey() { return n("title_loc_key"); }
        public String[] getTitleLocalizationArgs() { return list("title_loc_args"); }
        public String getBodyLocalizationKey() { return n("body_loc_key"); }
        public String[] getBodyLocalizationArgs() { return list("body_loc_args"); }
        public String getTag() { return n("tag"); }
        public boolean getSticky() { return flag("sticky"); }
        public Uri getImageUrl() { return n("image") == null ? null : Uri.parse(n("image")); }
        public String getColor() { return n("color"); }
        public String getChannelId() { return n("android_channel_id"); }
        public String getClickAction() { return n("click_action"); }
        public boolean getDefaultSound() { return flag("default_sound"); }
        public Long getEventTime() { return n("event_time") == null ? null : Long.valueOf(n("event_time")); }
        public Integer getNotificationCount() { return num("notification_count"); }
        public Integer getNotificationPriority() { return num("notification_priority"); }
        public boolean getLocalOnly() { return flag("local_only"); }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel source) {
            return new RemoteMessage(source.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
