// Stand-in for the RuStore pay SDK's Purchase: a purchase the user owns.
package ru.rustore.sdk.pay.model;

public class Purchase {
    private final PurchaseId purchaseId;
    private final ProductId productId;
    private final InvoiceId invoiceId;
    private final OrderId orderId;
    private final PurchaseType purchaseType;
    private final Boolean sandbox;

    public Purchase(PurchaseId purchaseId, ProductId productId, InvoiceId invoiceId, OrderId orderId,
            PurchaseType purchaseType, Boolean sandbox) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.invoiceId = invoiceId;
        this.orderId = orderId;
        this.purchaseType = purchaseType;
        this.sandbox = sandbox;
    }

    public PurchaseId getPurchaseId() {
        return purchaseId;
    }

    public ProductId getProductId() {
        return productId;
    }

    public InvoiceId getInvoiceId() {
        return invoiceId;
    }

    public OrderId getOrderId() {
        return orderId;
    }

    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public Boolean getSandbox() {
        return sandbox;
    }
}
