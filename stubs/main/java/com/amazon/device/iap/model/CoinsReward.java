// Stand-in for Amazon In-App Purchasing's CoinsReward: the Amazon Coins a product gives.
package com.amazon.device.iap.model;

public final class CoinsReward {
    private final int amount;

    public CoinsReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
