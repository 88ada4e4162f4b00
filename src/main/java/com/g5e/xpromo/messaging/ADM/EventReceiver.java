/*
 * Hands an ADM result from the broadcast thread to a waiting caller: onReceive sorts the intent
 * into a token, topic or error, then wakes any thread in awaitAction. An intent carrying a
 * "Subscription" extra counts as a topic result and any other as a registration result, and each
 * result path sets exactly one of the three fields. Intents that are null, have no extras or carry
 * a different action set nothing but still wake waiters, who then go back to waiting.
 */
package com.g5e.xpromo.messaging.ADM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Collects the result of an ADM registration or topic subscription request.
 */
public class EventReceiver extends BroadcastReceiver {

    /**
     * Total wait budget of 60 seconds across all wake-ups, not per call to wait.
     */
    private static final long TIMEOUT_MS = 60000L;
    private String registrationToken;
    private String topic;
    private String error;

    public String getRegistrationToken() {
        return registrationToken;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns once a token, topic or error is set, or after the timeout. After a timeout, all three
     * are still null, so callers check them.
     */
    public void awaitAction() throws InterruptedException {
        // An absolute deadline makes early wake-ups shorten the remaining wait instead of
        // restarting it: if an ignored intent wakes the waiter after 20000 ms, the loop waits only
        // the 40000 ms left.
        final long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        synchronized (this) {
            // The left > 0 test comes before each wait, so wait is never called with 0, which
            // would block with no timeout.
            for (long left = TIMEOUT_MS; left > 0 && registrationToken == null && topic == null && error == null;
                    left = deadline - System.currentTimeMillis()) {
                wait(left);
            }
        }
    }

    private void handleADMError(Intent admResponseIntent, String operationTag) {
        String errorReason = admResponseIntent.getExtras().getString("error");

        // The error reason is stored whether or not a description exists; the description is only
        // logged.
        if (admResponseIntent.hasExtra("error_description")) {
            String errorDescription = admResponseIntent.getStringExtra(
                "error_description"
            );
            Log.e(operationTag, String.format("ADM Error %s - %s", errorReason, errorDescription));
        }
        this.error = errorReason;
    }

    private void handleRegistrationEvent(Intent admResponseIntent) {
        // Used when the response has neither an error nor a registration_id, so the waiter still
        // gets a non-null result.
        final String errorCode = "SERVICE_NOT_AVAILABLE";
        if (admResponseIntent.getExtras().containsKey("error")) {
            handleADMError(admResponseIntent, "DeviceRegistration");
        } else if (admResponseIntent.getExtras().containsKey("registration_id")) {
            this.registrationToken = admResponseIntent.getStringExtra(
                "registration_id"
            );
        } else {
            this.error = errorCode;
            Log.e(
                "DeviceRegistration",
                String.format("ADM Error %s ", errorCode)
            );
        }
    }

    private void handleTopicSubscriptionEvent(Intent admResponseIntent) {

        // This is reached only when the Subscription extra exists, so the true default does not
        // come into play here; the flag only picks the log tag.
        boolean isSubscription = admResponseIntent.getBooleanExtra(
            "Subscription",
            true
        );
        String topicEventTag = isSubscription
            ? "SubscribeToTopic"
            : "UnsubscribeFromTopic";

        final String errorCode = "SERVICE_NOT_AVAILABLE";
        if (admResponseIntent.getExtras().containsKey("error")) {
            handleADMError(admResponseIntent, topicEventTag);
        } else if (admResponseIntent.getExtras().containsKey("topic")) {
            this.topic = admResponseIntent.getStringExtra("topic");
        } else {
            this.error = errorCode;
            Log.e(topicEventTag, String.format("ADM Error %s ", errorCode));
        }
    }

    @Override
    public void onReceive(Context context, Intent admResponseIntent) {
        if (
            admResponseIntent != null &&
            admResponseIntent.getExtras() != null &&
            "com.amazon.device.messaging.intent.REGISTRATION".equals(admResponseIntent.getAction())
        ) {
            if (admResponseIntent.hasExtra("Subscription")) {
                handleTopicSubscriptionEvent(admResponseIntent);
            } else {
                handleRegistrationEvent(admResponseIntent);
            }
        }

        // Only ordered broadcasts carry a result code back to the sender, so the code is set only
        // then.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }

        // Runs even for ignored intents; a waiter in awaitAction returns only once a result is set.
        synchronized (this) {
            this.notifyAll();
        }
    }
}
