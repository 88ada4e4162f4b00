// Stand-in for HMS IAP ConsumeOwnedPurchaseResult: the answer to a consume.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
