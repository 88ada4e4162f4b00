// Stand-in for the RuStore pay SDK's Title: a product's title, read through getValue().
package ru.rustore.sdk.pay.model;

public class Title {
    private final String value;

    public Title(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
