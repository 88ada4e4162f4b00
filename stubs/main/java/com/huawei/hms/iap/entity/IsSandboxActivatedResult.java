// Stand-in for HMS IAP IsSandboxActivatedResult: the answer to the sandbox check.
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedResult {
}
