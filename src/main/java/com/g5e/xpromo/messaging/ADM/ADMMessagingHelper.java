/*
 * Gathers ADM access: a cached ADM object shared by all instances, a check that ADM can be used on
 * this device, registration of an EventReceiver for ADM registration results, and tagging of ADM
 * message intents so RemoteMessage can identify them.
 */
package com.g5e.xpromo.messaging.ADM;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amazon.device.messaging.ADM;

public class ADMMessagingHelper {

    private final static String TAG = "ADMMessagingHelper";
    /**
     * Static, so it is shared by all helper instances and built with the first context passed to
     * getADMInstance.
     */
    private static ADM admInstance;

    public ADM getADMInstance(Context context) {
        if (admInstance == null) {
            admInstance = new ADM(context);
        }
        return admInstance;
    }

    /**
     * The receiver accepts only REGISTRATION broadcasts in this app's package category, from
     * senders holding the ADM SEND permission, and runs on the main looper; callers read its
     * result after awaitAction.
     */
    public EventReceiver getRegisteredEventReceiver(Context context) {
        EventReceiver eventReceiver = new EventReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amazon.device.messaging.intent.REGISTRATION");
        filter.addCategory(context.getPackageName());

        ContextCompat.registerReceiver(
            context,
            eventReceiver,
            filter,
            "com.amazon.device.messaging.permission.SEND",
            new Handler(Looper.getMainLooper()),
            ContextCompat.RECEIVER_EXPORTED
        );

        return eventReceiver;
    }

    public boolean isADMAvailable(Context context) {
        // Checking the class by name first lets devices without the ADM library get false instead
        // of failing on the constructor.
        if (!isClassAvailable("com.amazon.device.messaging.ADM")) {
            return false;
        }

        Log.d(TAG, "ADM class available.");
        try {
            // Builds a separate ADM rather than using the cached one; an unsupported device and a
            // RuntimeException both give false.
            ADM admInstance = new ADM(context);
            return admInstance.isSupported();
        } catch (RuntimeException runtimeException) {
            Log.d(TAG, "Failed to call ADM.");
            return false;
        }
    }

    public Intent transformADMMessageIntoIntent(Intent admMessageIntent) {
        // Modifies and returns the same intent; the tag value is the one
        // RemoteMessage.createRemoteMessage checks for ADM.
        admMessageIntent.putExtra(
            "MESSAGE_PLATFORM_TYPE",
            "ADM_REMOTE_MESSAGE"
        );
        return admMessageIntent;
    }

    private boolean isClassAvailable(String classWithPath) {
        try {
            Class.forName(classWithPath);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
