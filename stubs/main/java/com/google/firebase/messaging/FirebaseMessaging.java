// Stand-in for Firebase's FirebaseMessaging (the instance, its token, topics to subscribe and unsubscribe): issues a token and keeps topics, answering on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The token and the topics live only in static memory here, with no network call. Firebase instead
 * gets the token from its servers; reset clears both.
 */
public class FirebaseMessaging {
    public static final Set<String> topics = Collections.synchronizedSet(new HashSet<>());
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public static void reset() {
        token = null;
        topics.clear();
    }

    public Task<String> getToken() {
        return answer(() -> {
            if (token == null) {
                token = "fcm-" + UUID.randomUUID();
            }
            return token;
        });
    }

    public Task<Void> subscribeToTopic(String topic) {
        return answer(() -> {
            topics.add(topic);
            return null;
        });
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return answer(() -> {
            topics.remove(topic);
            return null;
        });
    }

    private static <T> Task<T> answer(Supplier<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(work.get()));
        return source.getTask();
    }
}
