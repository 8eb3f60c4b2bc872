/*
 * Bound service that takes play-animation requests through a Messenger on the main looper and
 * passes them to an InteractController. onCreate creates the controller in a coroutine. A request
 * that arrives before the controller exists is stored in pendingAnimName and played once creation
 * finishes. removeInteractAnimation answers the most recent sender's replyTo. Unbinding stops the
 * service and kills its own process after a 32 ms delay.
 */
package com.misadex.ipspace.pd

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.misadex.ipspace.pd.controller.InteractController
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger3

class InteractAnimService : Service() {
    private var replyMessenger: Messenger? = null

    /**
     * The handler and MainScope both run on the main thread, so message handling and the creation
     * coroutine never interleave while touching controller or pendingAnimName.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // A message with what 1 is a play request. Any other code is only logged.
                1 -> {
                    onPlayAnimMsg(msg)
                }
                else -> {
                    Logger3.Companion.w(TAG, "handleMessage: unknown msg $msg")
                }
            }
        }
    }
    private val scope = MainScope()

    private val messenger = Messenger(handler)
    private var controller: InteractController? = null
    private var pendingAnimName: String? = null

    override fun onBind(intent: Intent): IBinder {
        return messenger.binder
    }

    override fun onCreate() {
        super.onCreate()

        // The coroutine is launched instead of run inline, so onCreate returns before controller
        // is set. Requests handled in that window take the pending path in playAnim.
        scope.launch {
            controller = InteractController(this@InteractAnimService, this@InteractAnimService).apply {
                create()
                Logger3.Companion.i(TAG, "onCreate: InteractController created")
                // play an animation requested before the controller was ready
                pendingAnimName?.let { playAnimAfterCreation(it) }
                // Cleared so a later creation cannot replay the same name.
                pendingAnimName = null
            }
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        scope.launch {
            // The coroutine waits 32 ms before stopping, so onUnbind returns first and the kill
            // happens on a later main-thread turn.
            delay(32L)
            Logger3.Companion.i(TAG, "onUnbind: stopProcess")
            stopProcess()
        }
        return super.onUnbind(intent)
    }

    private fun onPlayAnimMsg(msg: Message) {
        Logger3.Companion.i(TAG, "onPlayAnimMsg() called with: msg = $msg")
        // The last sender's replyTo wins; if it is null, removeInteractAnimation sends nothing.
        replyMessenger = msg.replyTo
        // A message without a "name" string changes replyMessenger but plays nothing.
        msg.data.getString("name")?.let { playAnim(it) }
    }

    private fun playAnim(name: String) {
        Logger3.Companion.i(TAG, "playAnim() called with: name = $name")
        val c = controller
        if (c != null) {
            c.playAnimAfterCreation(name)
        } else {
            // Only one pending name is kept: a second early request overwrites the first, so only
            // the latest is played.
            pendingAnimName = name
        }
    }

    private fun stopProcess() {
        stopSelf()
        // killProcess ends this whole process, including the coroutine scope and any other
        // component running in it.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    fun removeInteractAnimation() {
        Logger3.Companion.i(TAG, "removeInteractAnimation() called")
        val msg = Message.obtain()
        // The reply reuses what 1, which the receiving side reads under its own handler.
        msg.what = 1
        replyMessenger?.send(msg)
    }

    companion object {
        private const val TAG = "InteractAnimService"
    }
}
