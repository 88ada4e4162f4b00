// Stand-in for the RuStore pay SDK's OrderId: the developer's order id, read through getValue().
package ru.rustore.sdk.pay.model;

public class OrderId {
    private final String value;

    public OrderId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
