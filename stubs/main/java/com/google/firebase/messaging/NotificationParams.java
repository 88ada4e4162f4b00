// Stand-in for Firebase messaging's NotificationParams: a message read from the Bundle of its intent.
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    final Bundle data;

    public NotificationParams(Bundle data) {
        this.data = new Bundle(data);
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public String getNotificationChannelId() {
        return getString("gcm.n.android_channel_id");
    }
}
