// Stand-in for Huawei HMS' AdvertisingIdClient: the device's OAID, a random UUID made once and kept in the app's data.
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("com.huawei.hms.ads", Context.MODE_PRIVATE);
        if (!prefs.contains("oaid")) {
            prefs.edit().putString("oaid", UUID.randomUUID().toString()).commit();
        }
        return new Info(prefs.getString("oaid", null));
    }
}
