package com.g5e.xpromo.tasks;

/** Completes the Task it hands out, from any thread. */
public class TaskCompletionSource<TResult> {

  private final Task<TResult> task = new Task<>();

  public void setResult(TResult result) {
    task.complete(result, null);
  }

  public void setException(Exception exception) {
    task.complete(null, exception);
  }

  public Task<TResult> getTask() {
    return task;
  }
}
