// Stand-in for HMS IAP IsEnvReadyResult: the answer that the environment is ready.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
