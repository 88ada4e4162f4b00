// Stand-in for Firebase messaging's notification parameters (obfuscated M_2): a message read from the Bundle of its intent.
package com.google.firebase.messaging;

import android.os.Bundle;

public class M_2 {
    final Bundle data;

    public M_2(Bundle data) {
        this.data = new Bundle(data);
    }

    public String p(String key) {
        return data.getString(key);
    }

    public String k() {
        return p("gcm.n.android_channel_id");
    }
}
