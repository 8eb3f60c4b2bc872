/*
 * Receives vivo push callbacks. Each pass-through message becomes a pendant task run on an IO
 * coroutine, and registration id changes update the shared id in VivoPushManager's companion.
 * Every message maps to command 2001, with its own params plus its id, target type, target content
 * and body in the param map.
 */
package com.misadex.push.vivo

import android.content.Context
import com.misadex.push.vivo.VivoPushManager.Shared
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.model.UnvarnishedMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.wx.desktop.api.pendant.IPendantApiProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger3
import pendanttask.PendantTask

class VivoPushReceiver : OpenClientPushMessageReceiver() {


    private fun processPushMsg(msg: UnvarnishedMessage) {
        val myParams = HashMap<String, String>()
        // Message params are copied first, so a param named msgId, vivoTargetType,
        // vivoTargetContent or message is overwritten by the fields set below.
        msg.params?.let { myParams.putAll(it) }
        myParams["msgId"] = msg.msgId.toString()
        myParams["vivoTargetType"] = msg.targetType.toString()
        myParams["vivoTargetContent"] = msg.tragetContent
        myParams["message"] = msg.message

        val task = PendantTask(getCommandFrom(msg), myParams)
        IPendantApiProvider.FACTORY.resolve().runPendantTask(task)
    }

    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage) {
        super.onNotificationMessageClicked(context, msg)
    }

    override fun onReceiveRegId(context: Context, regId: String) {
        super.onReceiveRegId(context, regId)
        // Only an id that is already cached gets replaced. Before the first successful query the
        // shared id stays null here.
        if (Shared.currentRegId != null) {
            Shared.setRegId(regId)
            Shared.onRegIdUpdated(regId)
        }
    }

    /**
     * One scope per receiver instance that is never cancelled here, and each message runs in its
     * own launched job.
     */
    val ioScope = CoroutineScope(Dispatchers.IO)

    override fun onTransmissionMessage(context: Context, msg: UnvarnishedMessage) {
        super.onTransmissionMessage(context, msg)
        Logger3.log.i(TAG, "onTransmissionMessage: $msg")
        // Work leaves the callback thread, and a failure while building or running the task is
        // logged, not rethrown.
        ioScope.launch {
            try {
                processPushMsg(msg)
            } catch (t: Throwable) {
                Logger3.log.e(TAG, "onTransmissionMessage: ", t)
            }
        }
    }

    /**
     * Returns the same command for every message without reading it.
     */
    private fun getCommandFrom(msg: UnvarnishedMessage): Int {
        return 2001
    }

    companion object {
        private const val TAG = "PushMessageReceiver"
    }
}
