// Stand-in for Amazon In-App Purchasing's ProductDataResponse: the catalog entries found and the SKUs not found.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(Map<String, Product> productData, Set<String> unavailableSkus) {
        this.productData = productData;
        this.unavailableSkus = unavailableSkus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
