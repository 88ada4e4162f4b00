// Stand-in for Amazon In-App Purchasing's Receipt: one purchase of a SKU.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId, sku;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
