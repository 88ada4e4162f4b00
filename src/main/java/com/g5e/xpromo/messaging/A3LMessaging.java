/*
 * Chooses one push platform, ADM or FCM, through A3LMessagingHelper and sends device registration,
 * token requests and topic subscribe or unsubscribe calls through it. init must run first: it
 * stores the context and the detected platform in static fields that the no-argument getToken and
 * both topic methods read, so before init those calls receive nulls. getCurrentPlatform detects
 * the platform lazily and caches it in the same field. Each call creates a fresh DeviceRegistrar
 * or TopicSubscriber instead of keeping one.
 */
package com.g5e.xpromo.messaging;

import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.FCM.FCMMessagingHelper;
import com.g5e.xpromo.messaging.registration.DeviceRegistrar;
import com.g5e.xpromo.messaging.registration.OnInitCallback;
import com.g5e.xpromo.messaging.topicsubscription.TopicSubscriber;
import com.g5e.xpromo.messaging.util.A3LMessagingHelper;
import com.g5e.xpromo.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class A3LMessaging {

    private static final String TAG = "A3LMessaging";
    private static Context appContext;
    private static String currentPlatform;

    public static void init(Context context, OnInitCallback onInitCallback) {
        appContext = context;

        A3LMessagingHelper a3LMessagingHelper = new A3LMessagingHelper(new ADMMessagingHelper(), new FCMMessagingHelper());
        a3LMessagingHelper.populateA3LMessagingServiceClassName(context);
        // Always re-detects the platform and overwrites any value cached earlier by
        // getCurrentPlatform.
        currentPlatform = a3LMessagingHelper.getPlatform(context);
        Log.d(TAG, "Current platform: " + currentPlatform);

        new DeviceRegistrar().startDeviceRegistration(context, onInitCallback, currentPlatform);
    }

    /**
     * Unlike init, this does not set appContext, so it does not make the no-argument getToken or
     * the topic calls usable on its own.
     */
    public static void getToken(Context context,  OnInitCallback onInitCallback) {
        String currentPlatform = getCurrentPlatform(context);
        new DeviceRegistrar().startDeviceRegistration(context, onInitCallback, currentPlatform);
    }

    public static Task<String> getToken() {
        return new DeviceRegistrar().getToken(appContext, currentPlatform);
    }

    /**
     * Returns the cached value when one is present; the helper is still built on every call,
     * though it is used only on the first.
     */
    public static String getCurrentPlatform(Context context) {
        A3LMessagingHelper a3LMessagingHelper = new A3LMessagingHelper(new ADMMessagingHelper(), new FCMMessagingHelper());
        if (currentPlatform == null) {
            currentPlatform = a3LMessagingHelper.getPlatform(context);
        }
        return currentPlatform;
    }

    /**
     * ADMMessagingHelper keeps its ADM in a static field, so every call returns the instance
     * created with the first context passed.
     */
    public ADM getADMInstance(Context context) {
        ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();
        return admMessagingHelper.getADMInstance(context);
    }

    public FirebaseMessaging getFCMInstance() {
        return FirebaseMessaging.getInstance();
    }

    public static Task<Void> subscribeToTopic(String topic) {
        TopicSubscriber topicSubscriber = new TopicSubscriber();
        return topicSubscriber.subscribeToTopic(appContext, currentPlatform, topic);
    }

    public static Task<Void> unsubscribeFromTopic(String topic) {
        TopicSubscriber topicSubscriber = new TopicSubscriber();
        return topicSubscriber.unsubscribeFromTopic(appContext, currentPlatform, topic);
    }
}
