// Stand-in for the RuStore pay SDK's PurchaseStatus: paid, and confirmed once a two-step purchase is confirmed.
package ru.rustore.sdk.pay.model;

public enum PurchaseStatus {
    PAID, CONFIRMED
}
