// Stand-in for Amazon In-App Purchasing's Product: a catalog entry.
package com.amazon.device.iap.model;

/**
 * Has no product type, which the library's Product gives through getProductType.
 */
public final class Product {
    private final String sku, title, price, description, smallIconUrl;
    private final CoinsReward coinsReward;

    public Product(String sku, String title, String price, String description, String smallIconUrl, CoinsReward coinsReward) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        this.smallIconUrl = smallIconUrl;
        this.coinsReward = coinsReward;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public CoinsReward getCoinsReward() {
        return coinsReward;
    }
}
