/*
 * A runnable posted to the UI thread that hands a failed query's error to its callback, with a
 * null result.
 */
package com.g5e.google;

class DeliverErrorTask implements Runnable {

  final QueryPurchasesTask task;
  final Throwable error;

  DeliverErrorTask(QueryPurchasesTask _task, Throwable _error) {
    task = _task;
    error = _error;
  }

  @Override
  public void run() {
    task.callback.onResult(null, error);
  }

}
