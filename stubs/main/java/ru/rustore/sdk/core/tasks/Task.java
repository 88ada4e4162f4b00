// Stand-in for the RuStore SDK's Task: its answer comes later on the main looper to the success and completion listeners, in the order they were added.
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unlike RuStore's Task, this stub has no addOnFailureListener, so the error from failed work
 * reaches only completion listeners, and success listeners are skipped.
 */
public class Task<T> {
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnCompletionListener {
        void onComplete(Throwable error);
    }

    private final List<Object> listeners = new ArrayList<>();
    private boolean done;
    private T result;
    private Throwable error;

    public static <T> Task<T> post(Callable<T> work) {
        final Task<T> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.result = work.call();
            } catch (Exception e) {
                task.error = e;
            }
            task.done = true;
            for (Object listener : task.listeners) {
                task.deliver(listener);
            }
        });
        return task;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return add(listener);
    }

    public Task<T> addOnCompletionListener(OnCompletionListener listener) {
        return add(listener);
    }

    private Task<T> add(Object listener) {
        if (done) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(listener));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object listener) {
        if (listener instanceof OnCompletionListener) {
            ((OnCompletionListener) listener).onComplete(error);
        } else if (error == null) {
            ((OnSuccessListener<T>) listener).onSuccess(result);
        }
    }
}
