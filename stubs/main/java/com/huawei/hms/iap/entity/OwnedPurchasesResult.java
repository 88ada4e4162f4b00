// Stand-in for HMS IAP OwnedPurchasesResult: one page of owned purchases (JSON) and the token of the next page.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final String continuationToken;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, String continuationToken) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.continuationToken = continuationToken;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
}
