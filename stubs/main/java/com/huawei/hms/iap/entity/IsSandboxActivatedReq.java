// Stand-in for HMS IAP IsSandboxActivatedReq: the sandbox check request.
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedReq {
}
