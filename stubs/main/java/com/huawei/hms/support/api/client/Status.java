// Stand-in for HMS Status: its resolution is a screen started for a result, whose answer comes back to the activity's onActivityResult.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class Status {
    private final Intent resolution;
    private final Callable<Instrumentation.ActivityResult> screen;

    public Status(Intent resolution, Callable<Instrumentation.ActivityResult> screen) {
        this.resolution = resolution;
        this.screen = screen;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                final Instrumentation.ActivityResult result = screen.call();
                // Hand the result to the activity as the system does when the started screen finishes.
                final Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                        String.class, int.class, int.class, Intent.class, String.class);
                dispatch.setAccessible(true);
                dispatch.invoke(activity, null, requestCode, result.getResultCode(), result.getResultData(), "payment");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
