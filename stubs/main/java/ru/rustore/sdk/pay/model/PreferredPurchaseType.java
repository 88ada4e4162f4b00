// Stand-in for the RuStore pay SDK's PreferredPurchaseType: the purchase type the app asks for.
package ru.rustore.sdk.pay.model;

public enum PreferredPurchaseType {
    TWO_STEP
}
