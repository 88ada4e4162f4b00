// Stand-in for Firebase's RemoteMessage: a Parcelable over the message's extras; "gcm.n." extras are its notification (b_2), the other non-"google." ones its data.
package com.google.firebase.messaging;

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

    public String m() { return text("collapse_key"); }
    public String p() { return text("from"); }
    public String t() { return text("google.message_id"); }
    public String w() { return text("message_type"); }
    public int y() { return priority("google.original_priority"); }
    public int z() { return priority("google.priority"); }
    public String A() { return text("google.c.sender.id"); }
    public long B() { return text("google.sent_time") == null ? 0 : Long.parseLong(text("google.sent_time")); }
    public String C() { return text("google.to"); }
    public int D() { return number("google.ttl") == null ? 0 : number("google.ttl"); }

    public Map<String, String> o() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, text(key));
            }
        }
        return data;
    }

    public b_2 x() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return new b_2();
            }
        }
        return null;
    }

    public class b_2 {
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

        public String r() { return n("title"); }
        public String a() { return n("body"); }
        public String i() { return n("icon"); }
        public String o() { return n("sound"); }
        public Integer u() { return num("visibility"); }
        public String t() { return n("title_loc_key"); }
        public String[] s() { return list("title_loc_args"); }
        public String c() { return n("body_loc_key"); }
        public String[] b() { return list("body_loc_args"); }
        public String q() { return n("tag"); }
        public boolean p() { return flag("sticky"); }
        public String j() { return n("image"); }
        public String f() { return n("color"); }
        public String d() { return n("android_channel_id"); }
        public String e() { return n("click_action"); }
        public boolean g() { return flag("default_sound"); }
        public Long h() { return n("event_time") == null ? null : Long.valueOf(n("event_time")); }
        public Integer m() { return num("notification_count"); }
        public Integer n() { return num("notification_priority"); }
        public boolean k() { return flag("local_only"); }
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
