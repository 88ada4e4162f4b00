// Stand-in for Amazon Device Messaging's ADM: issues a registration id and keeps topics, answering each request with ADM's REGISTRATION broadcast on the main looper.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ADM {
    public static final Set<String> topics = Collections.synchronizedSet(new HashSet<>());
    private static boolean supported;
    private static String error;
    private static String registrationId;
    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public static void setSupported(boolean value) {
        supported = value;
    }

    public static void setError(String value) {
        error = value;
    }

    public static void reset() {
        supported = false;
        error = null;
        registrationId = null;
        topics.clear();
    }

    /**
     * Gives only the flag set by setSupported, false after reset, rather than checking the device.
     */
    public boolean isSupported() {
        return supported;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void startRegister() {
        answer(new Intent(), () -> {
            // Made locally on the first registration without an error and kept until reset, so
            // later registrations report the same id.
            if (registrationId == null) {
                registrationId = "amzn1.adm-registration." + UUID.randomUUID();
            }
            return new Intent().putExtra("registration_id", registrationId);
        });
    }

    public void subscribeToTopic(String topic) {
        answer(new Intent().putExtra("Subscription", true), () -> {
            topics.add(topic);
            return new Intent().putExtra("topic", topic);
        });
    }

    public void unsubscribeFromTopic(String topic) {
        answer(new Intent().putExtra("Subscription", false), () -> {
            topics.remove(topic);
            return new Intent().putExtra("topic", topic);
        });
    }

    private interface Work {
        Intent run();
    }

    private void answer(Intent reply, Work work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            reply.setAction("com.amazon.device.messaging.intent.REGISTRATION");
            if (error != null) {
                reply.putExtra("error", error);
            } else {
                reply.putExtras(work.run());
            }
            context.sendBroadcast(reply);
        });
    }
}
