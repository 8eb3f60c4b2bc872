// Stand-in for the Huawei HMS push SDK (com.huawei.hms) (com.huawei.hmf.tasks): task completion listener.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
