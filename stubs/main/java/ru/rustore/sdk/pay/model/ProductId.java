// Stand-in for the RuStore pay SDK's ProductId: a product's id, read through getValue().
package ru.rustore.sdk.pay.model;

public class ProductId {
    private final String value;

    public ProductId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
