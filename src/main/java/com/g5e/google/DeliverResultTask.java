/*
 * A runnable posted to the UI thread by QueryPurchasesTask that passes the query result to the
 * task's callback, with a null error.
 */
package com.g5e.google;

import com.android.billingclient.api.Purchase;

class DeliverResultTask implements Runnable {

  final QueryPurchasesTask task;
  final Purchase.PurchasesResult result;

  DeliverResultTask(QueryPurchasesTask _task, Purchase.PurchasesResult _result) {
    task = _task;
    result = _result;
  }

  @Override
  public void run() {
    task.callback.onResult(result, null);
  }

}
