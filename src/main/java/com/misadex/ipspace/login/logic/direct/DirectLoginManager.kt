/*
 * Wraps the RichAuth SDK for one-tap carrier login and binding. init starts SDK initialization and
 * records the outcome in a shared deferred. preLogin waits for that outcome, then runs one shared
 * pre-login and stores its result in preLoginDeferred. The two show methods open the carrier page
 * only after that stored result is true, so calls must go init, then preLogin, then a show method.
 * Callers that arrive while a pre-login is running join it instead of calling the SDK again, and a
 * failed attempt resets the state so a later call retries.
 */
package com.misadex.ipspace.login.logic.direct

import android.app.Activity
import android.content.Context
import android.view.View
import app.datastore.SendEventHelper
import com.misadex.ipspace.login.R
import com.rich.oauth.callback.InitCallback
import com.rich.oauth.callback.PreLoginCallback
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.misadex.ipspace.login.utils.SafePreLoginCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger2

/**
 * 直接登录
 */
object DirectLoginManager {

    /**
     * Completed only by the first init callback, because later complete calls on a finished
     * deferred are ignored. If init is never called, preLogin blocks here until its 3000 ms
     * timeout and returns false.
     */
    private val sdkInitDeferred = CompletableDeferred<Boolean>()

    /**
     * Set by the first preLogin that reaches the SDK. It stays true after a success, so later
     * callers reuse the finished result, and it is cleared after a failure.
     */
    @Volatile
    private var isPreLoginInProgress = false

    /**
     * 预登录完成的凭证
     */
    @Volatile
    private var preLoginDeferred = CompletableDeferred<Boolean>()

    /**
     * 初始化 SDK
     */
    fun init(context: Context, enableLog: Boolean) {
        RichAuth.getInstance().setDebugMode(enableLog)
        RichAuth.getInstance().init(context, "1400920111", object : InitCallback {
            override fun onInitSuccess() {
                sdkInitDeferred.complete(true)
                Logger2.i("PhoneLoginManager_DirectLoginManager", "Rich auth onInitSuccess")
            }

            override fun onInitFailure(message: String?) {
                sdkInitDeferred.complete(false)
                Logger2.e("PhoneLoginManager_DirectLoginManager", "Rich auth onInitFailure: $message")
            }
        })
    }

    /**
     * 预登录，超时或异常时返回 false
     */
    suspend fun preLogin(activity: Activity?): Boolean = withContext(Dispatchers.IO) {
        Logger2.d("PhoneLoginManager_DirectLoginManager", "preLogin: called")
        try {
            // The 3000 ms limit covers both the init wait and the SDK pre-login. On timeout the
            // wait is cancelled and the exception is caught below, so the call returns false.
            withTimeout(3000) {
                val sdkInitSuccess = sdkInitDeferred.await()
                if (!sdkInitSuccess) {
                    Logger2.d("PhoneLoginManager_DirectLoginManager", "preLogin: sdk initialization failed")
                    return@withTimeout false
                }

                /**
                 * 已经有正在进行中的预登录
                 */
                val (inProgress, currentDeferred) = synchronized(this@DirectLoginManager) {
                    (isPreLoginInProgress to preLoginDeferred).also { isPreLoginInProgress = true }
                }
                // For example, caller A sets the flag and calls the SDK, and caller B arrives
                // meanwhile and awaits A's deferred. After a success, every later call returns
                // true right away from the completed deferred.
                if (inProgress) {
                    Logger2.d("PhoneLoginManager_DirectLoginManager", "preLogin: return await preLogin deferred")
                    return@withTimeout currentDeferred.await()
                }

                // Turns the SDK's success and failure callbacks into a suspending Boolean result.
                val success = suspendCancellableCoroutine { cont ->
                    Logger2.d("PhoneLoginManager_DirectLoginManager", "preLogin: real call to RichAuth.preLogin")
                    val callback = SafePreLoginCallback(object : PreLoginCallback {
                        override fun onPreLoginFailure(message: String?) {
                            Logger2.w("PhoneLoginManager_DirectLoginManager", "onPreLoginFailure $message")
                            cont.resume(false)
                        }

                        override fun onPreLoginSuccess() {
                            Logger2.d("PhoneLoginManager_DirectLoginManager", "onPreLoginSuccess")
                            cont.resume(true)
                        }
                    })
                    RichAuth.getInstance().preLogin(activity, callback)
                    // Cancels the callback when the timeout or the caller cancels this wait.
                    cont.invokeOnCancellation {
                        callback.cancel()
                    }
                }

                // Completing before resetting means waiters on the old deferred get false. The
                // fresh deferred then lets the next call start a new attempt.
                synchronized(this@DirectLoginManager) {
                    preLoginDeferred.complete(success)
                    if (!success) {
                        isPreLoginInProgress = false
                        preLoginDeferred = CompletableDeferred()
                    }
                }
                success
            }
        } catch (e: Exception) {
            Logger2.w("PhoneLoginManager_DirectLoginManager", "pre login failed", e)
            // A timeout or SDK exception clears the in-progress state and returns false, so the
            // next call starts over.
            isPreLoginInProgress = false
            preLoginDeferred = CompletableDeferred()
            false
        }
    }

    /**
     * 拉起运营商绑定页
     */
    fun showDirectBindPage(
        activity: Activity,
        useDeviceProfile: Boolean,
        tokenCallback: TokenCallback,
        onClose: () -> Unit,
        onShowSuccess: () -> Unit,
        onBindWithOtherWay: () -> Unit
    ) {
        // Proceeds only if pre-login finished with true. The isCompleted check must come first
        // because getCompleted throws on an unfinished deferred.
        if (!preLoginDeferred.isCompleted || preLoginDeferred.getCompleted().not()) {
            Logger2.e("PhoneLoginManager_DirectLoginManager", "showDirectLoginPage pre-login not success, return")
            return
        }

        val contentView = DirectLoginUiFactory.createAuthPageView(
            activity,
            onClose,
            onClose,
            onBindWithOtherWay
        )
        // onShowSuccess fires when the custom view attaches to a window, which happens when the
        // SDK page actually displays it.
        contentView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                Logger2.d("PhoneLoginManager_DirectLoginManager", "contentView onViewAttachedToWindow")
                onShowSuccess.invoke()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // nothing
            }
        })

        // Reports that another app's activity is about to start, before the SDK page is launched.
        SendEventHelper.sendProcessEventWithJson(
            "EVENT_START_OTHER_APP_ACTIVITY",
            "true"
        )
        // The SDK delivers the login result to tokenCallback. The confirm-button text from
        // direct_bind_confirm is what sets this page apart from the login page.
        RichAuth.getInstance().login(
            activity, tokenCallback,
            DirectLoginUiFactory.createDirectLoginConfig(
                activity,
                contentView,
                useDeviceProfile,
                activity.getString(R.string.direct_bind_confirm)
            )
        )
    }

    /**
     * 拉起运营商登录页
     */
    fun showDirectLoginPage(
        activity: Activity,
        autoLogin: Boolean,
        useDeviceProfile: Boolean,
        tokenCallback: TokenCallback,
        onClose: () -> Unit,
        onShowSuccess: () -> Unit,
        onLoginWithOtherWay: () -> Unit
    ) {
        // Same gate as the bind page: it needs a completed, successful pre-login.
        if (!preLoginDeferred.isCompleted || preLoginDeferred.getCompleted().not()) {
            Logger2.e("PhoneLoginManager_DirectLoginManager", "showDirectLoginPage pre-login not success, return")
            return
        }

        // Unlike the bind page, this view also takes autoLogin.
        val contentView = DirectLoginUiFactory.createLoginAuthPageView(
            activity,
            onClose,
            onClose,
            onLoginWithOtherWay,
            autoLogin
        )
        contentView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                Logger2.d("PhoneLoginManager_DirectLoginManager", "contentView onViewAttachedToWindow")
                onShowSuccess.invoke()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // nothing
            }
        })

        SendEventHelper.sendProcessEventWithJson(
            "EVENT_START_OTHER_APP_ACTIVITY",
            "true"
        )
        // Uses direct_login_confirm as the button text, and otherwise follows the same launch path
        // as showDirectBindPage.
        RichAuth.getInstance().login(
            activity, tokenCallback,
            DirectLoginUiFactory.createDirectLoginConfig(
                activity,
                contentView,
                useDeviceProfile,
                activity.getString(R.string.direct_login_confirm)
            )
        )
    }

}
