/*
 * Callback a Task posts to the main thread once it completes.
 */
package com.g5e.xpromo.tasks;

public interface OnCompleteListener<T> {
  void onComplete(Task<T> task);
}
