// Stand-in for the RuStore pay SDK's PurchaseType: a two-step purchase waits for confirmation, a one-step one does not.
package ru.rustore.sdk.pay.model;

public enum PurchaseType {
    ONE_STEP, TWO_STEP
}
