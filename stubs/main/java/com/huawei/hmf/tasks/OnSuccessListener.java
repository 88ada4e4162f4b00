// Stand-in for HMS OnSuccessListener (com.huawei.hmf.tasks): told a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
