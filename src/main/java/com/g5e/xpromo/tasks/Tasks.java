package com.g5e.xpromo.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Tasks {

  /** Completes as the task does, or fails with TimeoutException when it has not done so in time. */
  public static <T> Task<T> withTimeout(Task<T> task, long timeout, TimeUnit unit) {
    TaskCompletionSource<T> source = new TaskCompletionSource<>();
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable expire = () -> source.setException(new TimeoutException());
    handler.postDelayed(expire, unit.toMillis(timeout));
    task.addOnCompleteListener(
        completed -> {
          handler.removeCallbacks(expire);
          if (completed.isSuccessful()) {
            source.setResult(completed.getResult());
          } else {
            source.setException(completed.getException());
          }
        });
    return source.getTask();
  }

  /** Succeeds with the tasks once every one of them has completed, successfully or not. */
  public static Task<List<Task<?>>> whenAllComplete(Collection<? extends Task<?>> tasks) {
    TaskCompletionSource<List<Task<?>>> source = new TaskCompletionSource<>();
    List<Task<?>> all = new ArrayList<>(tasks);
    int[] left = {all.size()};
    if (all.isEmpty()) {
      source.setResult(all);
    }
    for (Task<?> task : all) {
      task.addOnCompleteListener(
          completed -> {
            // Listeners run on the main thread, one at a time.
            if (--left[0] == 0) {
              source.setResult(all);
            }
          });
    }
    return source.getTask();
  }
}
