// Stand-in for the RuStore pay SDK's Currency: a product's currency code, read through getValue().
package ru.rustore.sdk.pay.model;

public class Currency {
    private final String value;

    public Currency(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
