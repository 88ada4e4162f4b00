// Stand-in for the RuStore pay SDK's ProductPurchaseParams: the product to buy and the developer's order id; the other values (quantity, payload, user) are not used here.
package ru.rustore.sdk.pay.model;

public class ProductPurchaseParams {
    private final ProductId productId;
    private final OrderId orderId;

    public ProductPurchaseParams(ProductId productId, Integer quantity, OrderId orderId, String developerPayload,
            String appUserId, String appUserEmail) {
        this.productId = productId;
        this.orderId = orderId;
    }

    public ProductId getProductId() {
        return productId;
    }

    public OrderId getOrderId() {
        return orderId;
    }
}
