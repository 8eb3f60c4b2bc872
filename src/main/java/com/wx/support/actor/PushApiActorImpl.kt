/*
 * Serves two IPC actions for push: action 1 starts push registration in the background, and action
 * 2 disables push on the calling thread. Any other action throws. Both handled actions return the
 * same fixed success JSON.
 */
package com.wx.support.actor

import com.wx.desktop.api.push.PushApi
import com.misadex.ipspace.ipc.BaseActor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PushApiActorImpl : BaseActor() {

    override fun handleAction(action: Int, payload: String?): String {
        when (action) {
            // 更新推送
            1 -> {
                // The coroutine runs on a new IO scope, so handleAction returns before
                // registration finishes and never sees its result.
                CoroutineScope(Dispatchers.IO).launch {
                    PushApi.resolve().registerPush(true)
                }
            }
            // 取消推送
            2 -> {
                PushApi.resolve().disable()
            }
            else -> throw UnsupportedOperationException("handleAction: unknown $action")
        }
        return "{\"code\":0}"
    }
}
