/*
 * Runs phone login, bind, password and logout flows as suspend calls that open the auth activity
 * and then wait on one shared deferred result. Each start method sets up a tracker, launches the
 * activity with an action string and awaits authResultFuture. loginSucceed, bindSucceed,
 * completePhoneAuth, performUserLogout or finishPhoneAuth complete that deferred. finishPhoneAuth
 * then clears the trackers, closes the OAuth page, removes the fragment and installs a fresh
 * deferred for the next flow. authFragment is lateinit and must be assigned before
 * awaitCheckPrivacyState or finishPhoneAuth runs.
 */
package com.misadex.ipspace.login.logic

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.network.httpRequestMachineIdLogin
import com.misadex.ipspace.login.ui.PhoneAuthFragment
import com.misadex.ipspace.login.utils.AuthCodeCountDownHelper
import com.misadex.ipspace.login.utils.BindPageTracker
import com.misadex.ipspace.login.utils.LoginTracker
import com.misadex.ipspace.login.utils.awaitPrivacyDialog
import com.misadex.ipspace.login.utils.startPhoneAuthActivity
import com.misadex.ipspace.login.utils.showToast
import com.rich.oauth.core.RichAuth
import com.wx.desktop.common.util.SpUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject
import logging.Logger2

object PhoneLoginManager : CoroutineScope {
    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, so loginSucceed and bindSucceed
     * run on the main thread and one failed launch does not cancel the others.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Held weakly so the manager does not keep the fragment alive after it is destroyed.
     */
    lateinit var authFragment: WeakReference<PhoneAuthFragment>
    /**
     * The getter logs an error when null but still returns null, so callers must use safe calls;
     * finishPhoneAuth resets it to null.
     */
    var loginTrackHelper: LoginTracker? = null
        private set
        get() {
            if (field == null) {
                Logger2.e("PhoneLoginManager", "getTrackHelper is null")
            }
            return field
        }

    var bindPageTracker: BindPageTracker? = null
        private set
        get() {
            if (field == null) {
                Logger2.e("PhoneLoginManager", "getBindTrackHelper is null")
            }
            return field
        }

    /**
     * Zero is stored as null, so both mean no result code: setting 0 reads back null, while
     * setting 3 reads back 3.
     */
    var actionResultCode: Int? = null
        set(value) {
            field = if (value == 0) null else value
        }
    /**
     * CompletableDeferred accepts only its first completion, so whichever success or cancel path
     * runs first decides the awaited result.
     */
    private var authResultFuture: CompletableDeferred<Pair<Boolean, String?>> =
        CompletableDeferred()

    private fun resetTrackHelper() {
        loginTrackHelper = LoginTracker()
    }

    private fun removePhoneAuthFragment(activity: FragmentActivity?) {
        if (activity == null) return
        val fragment = activity.supportFragmentManager.findFragmentByTag("PhoneAuthFragment")
        if (fragment != null) {
            // commitNow applies the removal immediately instead of queuing it.
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()

        }
    }

    suspend fun startLoginPage(context: Context, from: String?): Pair<Boolean, String?> {
        resetTrackHelper()
        startPhoneAuthActivity(context, "login", from)
        Logger2.i("PhoneLoginManager", "PhoneAuthPage showing")
        return authResultFuture.await()
    }

    suspend fun startBindAccount(context: Context, from: Int): Pair<Boolean, String?> {
        bindPageTracker = BindPageTracker()
        // The origin is wrapped as JSON, so from = 2 is passed on as {"from":2}.
        startPhoneAuthActivity(context, "bind", JSONObject().apply {
            put("from", from)
        }.toString())
        Logger2.i("PhoneLoginManager", "startBindAccount")
        return authResultFuture.await()
    }

    suspend fun startSetPassword(context: Context, isReset: Boolean): Pair<Boolean, String?> {
        resetTrackHelper()
        val action = if (isReset) "reset_password" else "set_password"
        startPhoneAuthActivity(context, action)
        Logger2.i("PhoneLoginManager", "set password action, scene=$action")
        return authResultFuture.await()
    }

    suspend fun startLogout(context: Context): Pair<Boolean, String?> {
        resetTrackHelper()
        startPhoneAuthActivity(context, "logout")
        Logger2.i("PhoneLoginManager", "logout action, deferred ${authResultFuture}")
        return authResultFuture.await()
    }

    suspend fun awaitCheckPrivacyState(
        isExposed: Boolean,
        tag: String = "login"
    ): Boolean {
        // Returns false without a dialog if the fragment is gone or no longer attached to a
        // context.
        val fragment = authFragment.get()
        if (fragment == null) {
            return false
        }
        val context = fragment.context
        if (context == null) {
            return false
        }
        // Already exposed means nothing needs confirming, so no dialog is shown.
        if (isExposed) {
            return true
        }
        val confirmed = if (tag == "bind") {
            awaitPrivacyDialog(context, context.getString(R.string.bind_privacy_confirm))
        } else {
            awaitPrivacyDialog(context)
        }
        if (confirmed) {
            // After the user confirms, the tracker is told the state was not already exposed.
            reportPrivacyState(false)
            return true
        }
        return false
    }

    fun finishPhoneAuth(isBind: Boolean = false) {
        // Success paths pass true because they have already completed the deferred; the default
        // false resolves a still-pending caller as a user cancel.
        if (!isBind) {
            authResultFuture.complete(false to "user cancel")
        }
        loginTrackHelper = null
        bindPageTracker = null
        RichAuth.getInstance().closeOauthPage()

        val fragment = authFragment.get()
        removePhoneAuthFragment(fragment?.activity)
        authFragment.clear()
        actionResultCode = null
        // A fresh deferred lets the next start call wait for a new result instead of returning the
        // completed one at once.
        authResultFuture = CompletableDeferred()
        Logger2.i("PhoneLoginManager", "finishPhoneAuth, new deferred: ${authResultFuture}")
    }

    fun completePhoneAuth() {
        authResultFuture.complete(true to null)
        AuthCodeCountDownHelper.cancelCurrent()
        finishPhoneAuth(true)
    }

    fun reportPrivacyState(isExposed: Boolean) {
        loginTrackHelper?.setExposed(isExposed)
    }

    /**
     * Returns the launched Job and stores the last login time and type before completing the
     * deferred with the server response.
     */
    fun loginSucceed(type: Int, responseInfo: String) = launch {
        Logger2.i("PhoneLoginManager", "loginSucceed")
        loginTrackHelper?.trackLoginMethod(
            type == 1,
            responseInfo
        )
        SpUtils.setLastLoginTime(System.currentTimeMillis())
        SpUtils.setLastLoginType(type)
        AuthCodeCountDownHelper.cancelCurrent()
        authResultFuture.complete(true to responseInfo)
        finishPhoneAuth(true)
    }

    fun bindSucceed(type: Int, responseInfo: String) = launch {
        try {
            // Empty stored strings count as absent, and malformed JSON throws, which the catch
            // below turns into a false result.
            val serverInfo = SpUtils.getServerInfo()?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
            val userInfo = SpUtils.getUserInfo()?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
            val newServerInfo = responseInfo.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
            // optString gives an empty string when there is no token, and that empty token is not
            // merged.
            val token = newServerInfo?.optString("token").orEmpty()
            if (serverInfo != null && userInfo != null && newServerInfo != null) {
                // Merge the token and phone number of the bind response into the stored server info
                if (token.isNotEmpty()) {
                    serverInfo.put("token", token)
                }
                // optLong returns 0 when the key is missing or not numeric, so only a positive
                // phone number overwrites the stored one.
                newServerInfo.optLong("phoneNumber").takeIf { it > 0 }?.let {
                    serverInfo.put("phoneNumber", it)
                }
                userInfo.put("serverInfo", serverInfo)

                SpUtils.setServerInfo(serverInfo.toString())
                SpUtils.setUserInfo(userInfo.toString())
            }

            // The login time is updated even when the merge is skipped because any of the three
            // objects is missing.
            SpUtils.setLastLoginTime(System.currentTimeMillis())

            showToast(R.string.bind_account_succeed)
            Logger2.i("PhoneLoginManager", "bindSucceed")
            // The result carries the merged user info, or null when no user info was stored.
            authResultFuture.complete(true to userInfo?.toString())
        } catch (e: Exception) {
            Logger2.e("PhoneLoginManager", "bindSucceed failed: ", e)
            authResultFuture.complete(false to "")
        }
        // Runs after both the success and failure branches, so the countdown always stops and the
        // flow always finishes.
        AuthCodeCountDownHelper.cancelCurrent()
        finishPhoneAuth(true)
    }

    fun performUserLogout() {
        Logger2.i("PhoneLoginManager", "performUserLogout, deferred $authResultFuture")
        // Logout reports success with no payload before the flow is finished.
        authResultFuture.complete(true to null)
        finishPhoneAuth(true)
    }

    suspend fun requestLogin(type: Int): Pair<Boolean, String?> {
        return httpRequestMachineIdLogin(type)
    }
}
