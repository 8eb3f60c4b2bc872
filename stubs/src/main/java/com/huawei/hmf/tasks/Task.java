// Stand-in for the Huawei HMS push SDK (com.huawei.hms) (com.huawei.hmf.tasks): a finished task.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final Exception exception;
    public Task(Exception exception) { this.exception = exception; }
    public boolean isSuccessful() { return exception == null; }
    public Exception getException() { return exception; }
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
