// Stand-in for the RuStore pay SDK's InvoiceId: a purchase's invoice id, read through getValue().
package ru.rustore.sdk.pay.model;

public class InvoiceId {
    private final String value;

    public InvoiceId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
