// Stand-in for Play Billing's BillingFlowParams: the product to buy and the owned subscription it replaces.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String oldPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            params.oldPurchaseToken = purchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
