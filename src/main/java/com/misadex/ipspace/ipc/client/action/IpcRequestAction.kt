/*
 * Describes one outgoing request: actor and action ids, a payload as JSON text and/or a Bundle,
 * and the callback for its reply.
 */
package com.misadex.ipspace.ipc.client.action

import android.os.Bundle

import com.misadex.ipspace.ipc.ICallback

class IpcRequestAction(
    val requestId: String,
    val actorId: Int,
    val actionId: Int,
    val jsonData: String? = "",
    val callback: ICallback,
    val data: Bundle? = null
) : IpcAction {
    /**
     * True only for negative action ids: actionId -3 gives true, while 0 or 5 gives false.
     */
    val isAsyncTask: Boolean
        get() = this.actionId < 0

    override fun toString(): String {
        return "IpcRequest{, requestId='${this.requestId}', service='${this.actorId}', action='${this.actionId}', jsonData='${this.jsonData}', data='${this.data}', callback=${this.callback}}"
    }
}
