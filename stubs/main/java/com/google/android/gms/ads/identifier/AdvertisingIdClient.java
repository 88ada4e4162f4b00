// Stand-in for Google Play services' AdvertisingIdClient: the device's advertising ID, a random UUID made once and kept in the app's data; GooglePlayServicesNotAvailableException when Play services is missing.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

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

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
            throw new GooglePlayServicesNotAvailableException(status);
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return new Info(prefs.getString("id", null));
    }
}
