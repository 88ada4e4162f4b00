// Stand-in for HMS IAP ProductInfo: a catalog product.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId, productName, price, currency, productDesc;

    public ProductInfo(String productId, String productName, String price, String currency, String productDesc) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.currency = currency;
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductDesc() {
        return productDesc;
    }

    /**
     * Always null here; HMS gives the subscription period for subscription products.
     */
    public String getSubPeriod() {
        return null;
    }
}
