package com.g5e.xpromo.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an asynchronous operation: a result or an exception, set once through
 * TaskCompletionSource. Listeners run on the main thread.
 */
public class Task<TResult> {

  private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
  private boolean complete;
  private TResult result;
  private Exception exception;

  /** The first completion wins; a later one, such as a timeout after the result, is ignored. */
  void complete(TResult result, Exception exception) {
    synchronized (this) {
      if (complete) {
        return;
      }
      complete = true;
      this.result = result;
      this.exception = exception;
    }
    for (OnCompleteListener<TResult> listener : listeners) {
      post(listener);
    }
    listeners.clear();
  }

  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    synchronized (this) {
      if (!complete) {
        listeners.add(listener);
        return this;
      }
    }
    post(listener);
    return this;
  }

  private void post(OnCompleteListener<TResult> listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
  }

  public synchronized boolean isSuccessful() {
    return complete && exception == null;
  }

  public synchronized TResult getResult() {
    return result;
  }

  public synchronized Exception getException() {
    return exception;
  }
}
