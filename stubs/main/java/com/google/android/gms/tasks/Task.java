// Stand-in for Play services' Task as FirebaseMessaging returns it (c adds a completion listener, n = isSuccessful, j = getResult, i = getException); listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    public interface Listener<T> {
        void a(Task<T> task);
    }

    private final List<Listener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public void complete(T result, Exception exception) {
        synchronized (this) {
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        for (Listener<T> listener : listeners) {
            listener.a(this);
        }
    }

    public Task<T> c(Listener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }

    public synchronized boolean n() {
        return complete && exception == null;
    }

    public synchronized T j() {
        return result;
    }

    public synchronized Exception i() {
        return exception;
    }
}
