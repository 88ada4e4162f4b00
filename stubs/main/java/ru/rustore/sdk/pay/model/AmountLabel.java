// Stand-in for the RuStore pay SDK's AmountLabel: a product's price label, read through getValue().
package ru.rustore.sdk.pay.model;

public class AmountLabel {
    private final String value;

    public AmountLabel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
