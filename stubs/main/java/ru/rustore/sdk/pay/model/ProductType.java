// Stand-in for the RuStore pay SDK's ProductType.
package ru.rustore.sdk.pay.model;

public enum ProductType {
    CONSUMABLE_PRODUCT, NON_CONSUMABLE_PRODUCT
}
