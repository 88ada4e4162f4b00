// Stand-in for Play Billing's SkuDetails: a catalog product read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    /**
     * Package-private here, though the library's getType is public.
     */
    String getType() {
        return json.optString("type");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getIconUrl() {
        return json.optString("iconUrl");
    }
}
