/*
 * Connects the Honor turn-on-notification callback to a suspended coroutine. Success resumes it
 * with Unit. Failure resumes it with a PushException carrying the SDK error code and text.
 */
package com.misadex.push.logic.honorpush

import com.misadex.push.logic.exception.PushException
import kotlinx.coroutines.CancellableContinuation
import com.hihonor.push.sdk.HonorPushCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TurnOnCallback(private val cont: CancellableContinuation<Unit>) : HonorPushCallback<Void> {
    override fun onFailure(errorCode: Int, errorString: String) {
        cont.resumeWithException(PushException("HonorPush turnOnNotificationCenter error code = $errorCode errorString = $errorString"))
    }

    override fun onSuccess(result: Void?) {
        cont.resume(Unit)
    }
}
