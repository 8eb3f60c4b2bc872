/*
 * Holds one IPC request with its payloads and the callback that receives its reply.
 */
package com.misadex.ipspace.ipc.server.model

import android.os.Bundle
import com.misadex.ipspace.ipc.ICallback

data class IpcRequestAction(
    val requestId: String,
    val actorId: Int,
    val actionId: Int,
    val jsonData: String?,
    val callback: ICallback,
    val data: Bundle? = null
) {
    fun isAsyncTask(): Boolean {
        // A negative action id, for example -3, marks the request as asynchronous.
        return actionId < 0
    }
}
