/*
 * First stage of a restore. An OK subscriptions result goes through the store's
 * onPurchasesUpdated, while a non-OK result or an error is dropped here. In every case the in-app
 * query then starts, and its InAppRestoreCallback settles and reports the same request.
 */
package com.g5e.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Reports the restored subscriptions, then queries the in-app purchases.
 */
class SubsRestoreCallback implements KDStore.PurchasesQueryCallback {
  final KDStore store;
  final KDStore.GooglePurchaseRequest request;

  SubsRestoreCallback(KDStore _store, KDStore.GooglePurchaseRequest _request) {
    store = _store;
    request = _request;
  }

  @Override
  public void onResult(Purchase.PurchasesResult result, Throwable error) {
    if (result != null) {
      if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        store.onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
      }
    }

    store.queryPurchasesAsync(store.m_BillingClient, BillingClient.SkuType.INAPP, new InAppRestoreCallback(this));
  }
}
