package com.misadex.push.logic.huaweipush

import com.misadex.push.logic.exception.PushException
import f6.c
import f6.f_2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class EnablePushListener<TResult>(val continuation: CancellableContinuation<Unit>) :
    c<TResult> {
    /**
     * Resumes the continuation once. If task.h() is false, it resumes with a PushException
     * carrying task.d()'s message; otherwise with Unit.
     */
    override fun onComplete(task: f_2<TResult>) {
        if (!task.h()) {
            val exception =
                PushException(
                    "Huawei Push enablePush error, ${
                        task.d().message
                    }"
                )
            continuation.resumeWithException(exception)
            return
        }
        continuation.resume(Unit)
    }
}
