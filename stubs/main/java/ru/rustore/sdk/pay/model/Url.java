// Stand-in for the RuStore pay SDK's Url: a product's image URL, read through getValue().
package ru.rustore.sdk.pay.model;

public class Url {
    private final String value;

    public Url(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
