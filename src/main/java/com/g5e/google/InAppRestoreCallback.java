/*
 * Second stage of a restore: it takes the in-app purchases query and settles the restore request
 * shared with SubsRestoreCallback. An OK result is first fed through the store's
 * onPurchasesUpdated, and then the request is marked 2. A non-OK code, or a thrown error, marks
 * the request 1 with a message. The request is reported to the context in each of these cases.
 */
package com.g5e.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Reports the restored in-app purchases and completes the restore request.
 */
class InAppRestoreCallback implements KDStore.PurchasesQueryCallback {
  final SubsRestoreCallback callback;

  InAppRestoreCallback(SubsRestoreCallback _callback) {
    callback = _callback;
  }

  @Override
  public void onResult(Purchase.PurchasesResult result, Throwable error) {
    if (result != null) {
      if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        callback.store.onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());

        callback.request.setError(2, null);
      } else {
        callback.request.setError(1, callback.store.getResponseDesc(result.getResponseCode()));
      }
    } else {
      callback.request.setError(1, error.getLocalizedMessage());
    }

    callback.store.m_Context.onRequestStateChanged(callback.request);
  }
}
