/*
 * Wraps the vivo push client as a push manager, turning its callback-based init, turn-on, id query
 * and alias binding into suspend calls. The registration id and enabled flag live in the
 * companion, shared by every instance and read or written by the message receiver. initPush must
 * run first, because its turn-on callback starts the id query. getRegId either returns the shared
 * id at once or parks its continuation until that query's success or failure callback, or disable,
 * resumes it.
 */
package com.misadex.push.vivo

import android.content.Context
import com.misadex.push.PushManager
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import logging.Logger3

class VivoPushManager(val context: Context) : PushManager {
    companion object Shared {
        private const val TAG = "PushManager"
        /**
         * Written on a successful id query and by the receiver when the id changes, and cleared by
         * disable.
         */
        private var regId: String? = null
        private var enabled: Boolean = false

        val currentRegId: String?
            get() = regId

        fun onRegIdUpdated(regId: String) {
            Logger3.log.i(TAG, "onRegIdUpdated: $regId")
        }

        fun setEnabled(enabled: Boolean) {
            Shared.enabled = enabled;
        }

        fun setRegId(reg: String?) {
            regId = reg;
        }
    }

    /**
     * Only one waiting getRegId call is held at a time, and each new wait overwrites this field.
     */
    var regIdContinuation: CancellableContinuation<String?>? = null

    /**
     * Returns the cached id at once when there is one, and otherwise waits for registerForRegId's
     * callback or for disable.
     */
    override suspend fun getRegId(): String? = suspendCancellableCoroutine { cont ->
        getRegIdOrSetListener(cont)
    }

    private fun getRegIdOrSetListener(cont: CancellableContinuation<String?>) {
        val current = regId
        if (current != null) {
            cont.resume(current)
        } else {
            // wait for the registration callback to resume the caller
            regIdContinuation = cont
        }
    }

    /**
     * Called from TurnOnListener after a successful turn-on. On success the id is cached in the
     * companion before the waiter is resumed, so later getRegId calls on any instance return
     * without waiting.
     */
    private fun registerForRegId() {
        PushClient.getInstance(context).getRegId(object : IPushQueryActionListener {
            override fun onSuccess(regid: String) {
                Logger3.log.i(TAG, "onSuccess: $regid")
                Shared.setRegId(regid)
                // Resuming a continuation a second time throws IllegalStateException, which is
                // caught and logged so the cached id is kept.
                try {
                    regIdContinuation?.run {
                        this.resume(regid)
                    }
                    regIdContinuation = null
                } catch (e: Throwable) {
                    // 忽略
                    Logger3.log.e(TAG, "onSuccess: regIdUpdateCallback ", e)
                }
            }

            override fun onFail(code: Int) {
                Logger3.log.e(TAG, "onFail: $code")
                // Fails the waiting caller with the vivo error code and leaves the shared id
                // untouched.
                regIdContinuation?.run {
                    this.resumeWithException(VivoPushException(code, "getRegId error:$code"))
                }
                regIdContinuation = null
            }
        })
    }

    override fun disable() {
        // 置空并通知等待者：服务已禁用
        Logger3.log.i(TAG, "disable() called")
        // With the shared id cleared, a later getRegId on any instance waits for a new query
        // result.
        regId = null
        enabled = false
        // A waiting getRegId caller gets an InterruptedException instead of staying suspended.
        this.regIdContinuation?.run {
            this.resumeWithException(InterruptedException("push disabled"))
        }
        regIdContinuation = null

        // 在 Vivo 侧关闭推送
        PushClient.getInstance(context)
            .turnOffPush { retCode -> Logger3.log.i(TAG, "disable: retCode=$retCode") }
    }

    /**
     * Completes through TurnOnListener, or with the exception if initialize throws
     * VivoPushException. Other exceptions from initialize propagate out of this block.
     */
    suspend fun initPush(agreePrivacy: Boolean) = suspendCancellableCoroutine<Unit> { cont ->
        try {
            val config = PushConfig.Builder()
                .agreePrivacyStatement(agreePrivacy)
                .build()
            PushClient.getInstance(context).initialize(config)
        } catch (e: VivoPushException) {
            Logger3.log.e(TAG, "initPush: errCode=${e.code}", e)
            cont.resumeWithException(e)
            Logger3.issueReporter.reportException(
                "PushManager init code=${e.code}, msg=${e.message}",
                e
            )
            // Returning here skips turnOnPush, so the continuation is not resumed a second time.
            return@suspendCancellableCoroutine
        }
        Logger3.log.d(TAG, "initPush: initialized.")

        // turn on push
        PushClient.getInstance(context.applicationContext)
            .turnOnPush(TurnOnListener(cont, this))
    }

    /**
     * Suspends until SetAliasListener reports state 0, and otherwise throws VivoPushException
     * carrying that state.
     */
    suspend fun bindAlias(alias: String) = suspendCancellableCoroutine<Unit> { cont ->
        PushClient.getInstance(context).bindAlias(alias, SetAliasListener(cont, alias))
    }

    override fun toString(): String {
        return "VivoPushMgr: enabled=$enabled, reg=$regId"
    }

    private class TurnOnListener(
        private val cont: CancellableContinuation<Unit>,
        private val manager: VivoPushManager
    ) : IPushActionListener {
        /**
         * A nonzero code fails initPush. Code 0 sets the shared enabled flag, starts the id query
         * and resumes initPush without waiting for the id.
         */
        override fun onStateChanged(code: Int) {
            //启动结果返回
            if (code != 0) {
                val msg = "PushManager initPush: turnOnPush failed: $code"
                cont.resumeWithException(VivoPushException(code, "turnOnPush error"))
                Logger3.issueReporter.reportException(msg, RuntimeException(msg))
                return
            }
            Shared.setEnabled(true)
            Logger3.log.d(TAG, "initPush: get regId(token).")
            manager.registerForRegId()
            cont.resume(Unit)
        }
    }

    private class SetAliasListener(
        private val cont: CancellableContinuation<Unit>,
        private val alias: String
    ) : IPushActionListener {
        override fun onStateChanged(state: Int) {
            if (state == 0) cont.resume(Unit)
            else {
                Logger3.log.e(TAG, "onStateChanged: $state")
                cont.resumeWithException(
                    VivoPushException(
                        state,
                        "setAlias $alias error, state=$state"
                    )
                )
            }
        }
    }
}
