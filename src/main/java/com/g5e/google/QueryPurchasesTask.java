/*
 * Runs a blocking purchases query for one SKU type on the store's work queue. The result or the
 * caught error is then posted to the activity's UI thread, so the callback runs there.
 */
package com.g5e.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

class QueryPurchasesTask implements Runnable {

  final BillingClient client;
  final String type;
  final Activity activity;
  final KDStore.PurchasesQueryCallback callback;

  QueryPurchasesTask(BillingClient _client, String _type, Activity _activity, KDStore.PurchasesQueryCallback _callback) {
    client = _client;
    type = _type;
    activity = _activity;
    callback = _callback;
  }

  @Override
  public void run() {
    try {
      // queryPurchases is synchronous, which is why it runs on the work queue and not on the
      // caller's thread.
      final Purchase.PurchasesResult result = client.queryPurchases(type);

      activity.runOnUiThread(new DeliverResultTask(this, result));
    } catch (final Throwable e) {
      e.printStackTrace();

      activity.runOnUiThread(new DeliverErrorTask(this, e));
    }
  }

}
