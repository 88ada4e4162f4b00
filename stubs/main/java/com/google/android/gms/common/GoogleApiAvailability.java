// Stand-in for Play services' GoogleApiAvailability: the availability check (ConnectionResult.SUCCESS unless a test sets another status).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private static int status;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    public static void setStatus(int value) {
        status = value;
    }

    public static void reset() {
        status = ConnectionResult.SUCCESS;
    }
}
