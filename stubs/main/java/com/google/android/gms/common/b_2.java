// Stand-in for Play services' availability check (h = the instance, i(context) = the status; 0 means available).
package com.google.android.gms.common;

import android.content.Context;

public class b_2 {
    private static final b_2 instance = new b_2();
    private static int status;

    public static b_2 h() {
        return instance;
    }

    public int i(Context context) {
        return status;
    }

    public static void setStatus(int value) {
        status = value;
    }

    public static void reset() {
        status = 0;
    }
}
