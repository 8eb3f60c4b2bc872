/*
 * Implements the push API over one held push manager. Registration only logs a warning. A private
 * routine builds a vivo manager, initializes and turns on push, fetches the registration id, binds
 * the support id as an alias, and stores the id and platform name. getToken reads the id from the
 * held manager. disable shuts that manager down and drops it, so a later init builds a new one.
 */
package com.misadex.push

import android.content.Context
import com.misadex.push.vivo.VivoPushManager
import com.wx.desktop.api.app.ISupportProvider
import com.wx.desktop.api.push.PushApi
import com.wx.desktop.common.util.SpUtils
import logging.Logger3

class PushApiModule(private val context: Context) : PushApi {

    /**
     * Null until the vivo init path has run, even when that path caught an error, and set back to
     * null by disable.
     */
    private var pushManager: PushManager? = null

    override suspend fun registerPush(agreePrivacy: Boolean) {
        Logger3.log.w(TAG, "initPush: not supported")
    }

    private suspend fun initVivoPush(agreePrivacy: Boolean) {
        // Once a manager is held, further calls return here and neither initialize nor bind an
        // alias again.
        if (pushManager != null) return
        VivoPushManager(context).apply {
            try {
                this.initPush(agreePrivacy)

                //push initialized, now fetch the token.
                val token = this.getRegId()

                // Without a support id, no alias is bound, but the token and platform name below
                // are still stored.
                val myid = ISupportProvider.FACTORY.resolve().getSupportId()
                if (myid == null) {
                    // report the missing account id
                    Logger3.issueReporter.reportIssue("initVivoPush: user not logged in no account id.")
                } else {
                    // 绑定 myid 的 alias
                    bindAlias(myid.toString())
                }
                SpUtils.setPushRegId(token); SpUtils.setPushPlatformName("vivo")
            } catch (t: Throwable) {
                // A failure in init, the id fetch or alias binding lands here, and the manager is
                // still kept by the assignment below.
                Logger3.log.e(TAG, "initVivoPush: ", t)
            }

            pushManager = this
        }
    }

    suspend fun getToken(): String {
        // Suspends until the held manager has an id, and throws when no manager is held or the id
        // comes back null.
        return pushManager?.getRegId() ?: throw IllegalStateException("push not initialized. or no push token returned.")
    }

    override fun disable() {
        pushManager?.disable()
        pushManager = null
    }

    companion object {
        private const val TAG = "PushApiModule"
    }
}
