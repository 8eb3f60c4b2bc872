package com.misadex.push.logic.huaweipush

import com.misadex.push.logic.exception.PushException
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class DisablePushListener<TResult>(val continuation: CancellableContinuation<Unit>) :
    OnCompleteListener<TResult> {
    /**
     * Resumes the continuation once. If task.isSuccessful is false, it resumes with a PushException
     * carrying its exception's message; otherwise with Unit.
     */
    override fun onComplete(task: Task<TResult>) {
        if (!task.isSuccessful) {
            val exception =
                PushException(
                    "Huawei Push disablePush error, ${
                        task.exception.message
                    }"
                )
            continuation.resumeWithException(exception)
            return
        }
        continuation.resume(Unit)
    }
}
