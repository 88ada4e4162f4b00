// Stand-in for the RuStore pay SDK's Description: a product's description, read through getValue().
package ru.rustore.sdk.pay.model;

public class Description {
    private final String value;

    public Description(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
