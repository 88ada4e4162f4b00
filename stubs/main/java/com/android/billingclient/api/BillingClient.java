// Stand-in for Play Billing's BillingClient (version 3): a catalog and the purchases a test has paid for; unpaid by default; answers on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library, build throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final Map<String, SkuDetails> catalog = new HashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Set<String> acknowledged = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        acknowledged.clear();
    }

    // Adds a catalog product from its JSON: productId, type, title, description, price, price_currency_code.
    public static synchronized void addProduct(String json) throws JSONException {
        SkuDetails details = new SkuDetails(json);
        catalog.put(details.getSku(), details);
    }

    // The user has paid: the purchase (productId, orderId, purchaseToken, purchaseState) is owned and a flow for it delivers it.
    public static synchronized void addPaidPurchase(String json, String signature) throws JSONException {
        Purchase purchase = new Purchase(json, signature);
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    // null when the SKU is not owned, else "paid" or "acknowledged".
    public static synchronized String stateOf(String sku) {
        Purchase purchase = find(sku);
        return purchase == null ? null : acknowledged.contains(purchase.getPurchaseToken()) ? "acknowledged" : "paid";
    }

    private static synchronized Purchase find(String sku) {
        for (Purchase purchase : owned.values())
            if (purchase.getSku().equals(sku))
                return purchase;
        return null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always succeeds on the next main-looper pass; no service is bound, so
        // onBillingServiceDisconnected is never called.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = catalog.get(sku);
                if (details != null && details.getType().equals(params.type))
                    found.add(details);
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Returns an owned purchase only when its SKU is in the catalog with the asked type, so a paid
     * purchase whose product was never added is left out.
     */
    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                SkuDetails details = catalog.get(purchase.getSku());
                if (details != null && details.getType().equals(type))
                    found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The purchase is looked up now, so one paid after this call is not delivered; an unpaid
        // SKU answers USER_CANCELED, the activity is ignored, and the returned OK says nothing
        // about the outcome.
        Purchase purchase = find(params.skuDetails.getSku());
        main.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Canceled"), null);
                return;
            }
            if (params.oldPurchaseToken != null) {
                synchronized (BillingClient.class) {
                    owned.remove(params.oldPurchaseToken);
                }
            }
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean wasOwned;
        synchronized (BillingClient.class) {
            wasOwned = owned.remove(params.purchaseToken) != null;
            acknowledged.remove(params.purchaseToken);
        }
        // 8 is the library's ITEM_NOT_OWNED code, which this stub's BillingResponseCode does not
        // define.
        main.post(() -> consumeListener.onConsumeResponse(
                new BillingResult(wasOwned ? BillingResponseCode.OK : 8, wasOwned ? "" : "Item not owned"), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        boolean isOwned;
        synchronized (BillingClient.class) {
            isOwned = owned.containsKey(params.purchaseToken);
            if (isOwned)
                acknowledged.add(params.purchaseToken);
        }
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(
                new BillingResult(isOwned ? BillingResponseCode.OK : 8, isOwned ? "" : "Item not owned")));
    }
}
