// Stand-in for the RuStore pay SDK's PurchaseId: a purchase's id, read through getValue().
package ru.rustore.sdk.pay.model;

public class PurchaseId {
    private final String value;

    public PurchaseId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
