// Stand-in for HMS In-App Purchases' entry point (com.huawei.hms.iap.Iap): gives the IapClient of an activity.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
