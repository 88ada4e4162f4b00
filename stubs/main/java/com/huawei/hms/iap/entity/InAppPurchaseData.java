// Stand-in for HMS IAP InAppPurchaseData: a purchase parsed from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only these three getters exist here; HMS exposes many more fields.
 */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
