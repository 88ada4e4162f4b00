// Stand-in for HMS Task (com.huawei.hmf.tasks): runs its work on the main looper, then tells the listeners its result or failure.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TResult result;
    private Exception exception;

    public Task(Callable<TResult> work) {
        handler.post(() -> {
            try {
                result = work.call();
            } catch (Exception e) {
                exception = e;
            }
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        handler.post(() -> {
            if (exception == null) listener.onSuccess(result);
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        handler.post(() -> {
            if (exception != null) listener.onFailure(exception);
        });
        return this;
    }
}
