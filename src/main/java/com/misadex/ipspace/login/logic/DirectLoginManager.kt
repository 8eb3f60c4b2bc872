/*
 * Runs a carrier one-tap phone login through the RichAuth SDK in three stages. init2 starts the
 * SDK once and records the outcome in a shared deferred. preLogin waits for that outcome, then
 * runs the SDK pre-login at most once per instance within 3000 ms. showDirectLoginPage then opens
 * the SDK auth page with an inflated content view and a built UI config. Taps, back presses,
 * checkbox changes and token results on that page are forwarded to PhoneLoginManager. Call init2
 * before preLogin, or preLogin waits on the init result until it times out; showDirectLoginPage
 * returns early unless pre-login has finished.
 */
package com.misadex.ipspace.login.logic

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.PhoneAuthFragment
import com.misadex.ipspace.login.utils.SafePreLoginCallback
import com.misadex.ipspace.login.utils.getAppParam
import com.rich.oauth.callback.InitCallback
import com.rich.oauth.callback.PreLoginCallback
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.rich.oauth.core.UIConfigBuild
import com.rich.oauth.util.AuthConstants
import dialog.LoginDialog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLogger
import org.json.JSONObject
import app.util.DisplayUtil

class DirectLoginManager {

    companion object {
        private const val TAG_CLASS = "PhoneLoginManager_DirectLoginManager"

        /**
         * Shared by every instance and completed once by init2's callback; a later complete on an
         * already completed deferred is ignored, so the first init result sticks.
         */
        private val initResult = CompletableDeferred<Boolean>()

        @SuppressLint("InflateParams")
        private fun createUiConfig(context: Context, authView: View): UIConfigBuild {
            // Bottom bar height from DisplayUtil; it is the common base for every vertical offset
            // below.
            val bottomOffset = generalAuthPageSetting(context)

            return UIConfigBuild.Builder().apply {
                setAuthPageWindowThemeId(R.style.Theme_PhoneLogin_AuthPage)
                setAuthContentView(authView)
                setStatusBar(0xFFFFFF, true)
                setFitsSystemWindows(false)

                setNumberColor(Color.BLACK)
                setNumberSize(24, false)
                setNumFieldOffsetY_B(192 + bottomOffset + 4)
                setLoginBtnWidth(220)
                setLoginBtnHight(44)
                setLoginBtnBg(R.drawable.bg_direct_login_btn)
                setLoginBtnText(context.getString(R.string.direct_login_confirm))
                setLoginBtnTextSize(15)
                setLoginBtnTextBold(false)
                setLoginBtnTextColor(Color.WHITE)
                setLogBtnOffsetY_B(bottomOffset + 132)

                // Centres the 220-wide button by splitting the leftover width in
                // density-independent units, e.g. 1080 px at density 3 gives 360, so (360 - 220) /
                // 2 = 70 on each side.
                val loginBtnMargin = DisplayUtil.getDisplayMetrics(context)
                    .run { (widthPixels / density - 220) / 2 }
                    .roundToInt()
                setLogBtnMarginLeft(loginBtnMargin)
                setLogBtnMarginRight(loginBtnMargin)
                // The checkbox starts from the flag PhoneLoginManager stores;
                // onCheckboxCheckedChange writes changes back, so the state carries over between
                // openings.
                setProtocolSelected(PhoneLoginManager.isPrivacyChecked())
                // With this mode an unchecked login goes through onAuthLoginListener, which shows
                // the app's privacy dialog and resumes the SDK via setSecondPrivacyCallback(true).
                setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_SECONDAUTHDIALOG)
                val personalInfoProtect = context.getString(R.string.privacy_personal_info_protect)
                val termsOfService = context.getString(R.string.privacy_terms_of_service)
                // getAppParam() is appended to each agreement URL.
                setProtocol(personalInfoProtect,
                    "https://static.example/file/protect.html" + getAppParam())
                setSecondProtocol(termsOfService,
                    "https://static.example/file/user.html" + getAppParam())
                // The escaped dollar signs produce a literal $$ pair around the carrier-terms
                // segment, and the other two names are the same strings passed to setProtocol and
                // setSecondProtocol.
                setPrivacyContentText(
                    "我已阅读并同意 \$\$运营商条款\$\$ & $personalInfoProtect & $termsOfService"
                )
                setPrivacyBookSymbol(false)
                // These hex literals exceed Int range, so Kotlin types them as Long; toInt keeps
                // the 32-bit ARGB bits, giving 0xCC (about 80 %) alpha black for the second
                // colour.
                setPrivacyColor(0xFF2D40E9.toInt(), 0xCC000000.toInt())
                setPrivacyTextSize(13) // 条款字体大小
                setPrivacyOffsetY_B(generalAuthPageSetting(context) + 8)
                setPrivacyMarginLeft(10)
                setPrivacyMarginRight(10)
                setIsGravityCenter(false)
                setCheckBoxLocation(1)
                setCheckBoxImageWidth(24)
                setCheckBoxImageheight(24)
                setPrivacyNavReturnBackClauseLayoutResID(R.layout.layout_direct_privacy_content_toolbar)
                setAppLanguageType(0)
            }.build()
        }

        /**
         * Inflated with a null root, so no layout params come from a parent; MATCH_PARENT is set
         * explicitly so the view fills the auth page.
         */
        private fun inflateAuthView(context: Context, showPromotionBanner: Boolean): View {
            val authView =
                LayoutInflater.from(context).inflate(R.layout.layout_direct_auth_page, null)
            authView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            // Tapping outside the card and the close button both cancel the whole login.
            authView.findViewById<View>(R.id.outside).setOnClickListener(::onOutsideClick)
            authView.findViewById<ImageButton>(R.id.close).setOnClickListener(::onCloseClick)
            authView.findViewById<Button>(R.id.login_other_way).setOnClickListener(::onOtherWayClick)

            val promotionBanner = authView.findViewById<View>(R.id.promotion_banner)
            // GONE rather than INVISIBLE, so a hidden banner takes no space.
            promotionBanner.visibility = if (showPromotionBanner) View.VISIBLE else View.GONE

            ViewCompat.setOnApplyWindowInsetsListener(authView, ::onApplyInsets)

            return authView
        }

        private fun onOutsideClick(view: View) {
            PhoneLoginManager.cancelLogin()
        }

        private fun onCloseClick(view: View) {
            PhoneLoginManager.cancelLogin()
        }

        private fun onOtherWayClick(view: View) {
            PhoneLoginManager.switchToOtherPhoneLogin()
            PhoneLoginManager.getTracker()?.trackClick("其他手机号登录")
        }

        /**
         * Pads only the bottom by the navigation bar inset (e.g. 48 px bar gives 48 px padding)
         * and keeps the other paddings; returning CONSUMED stops child views from applying the
         * inset again.
         */
        private fun onApplyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
            return WindowInsetsCompat.CONSUMED
        }

        private fun generalAuthPageSetting(context: Context): Int {
            return DisplayUtil.getBottomBarHeight(context)
        }

        /**
         * Debug mode is set before init; the callback's result feeds initResult, which every
         * preLoginSdk awaits.
         */
        fun init2(context: Context, isDebug: Boolean) {
            RichAuth.getInstance().setDebugMode(isDebug)
            RichAuth.getInstance().init(context, "YOUR_RICH_AUTH_APP_ID", object : InitCallback {
                override fun onInitFailure(message: String?) {
                    initResult.complete(false)
                    AppLogger.log.e(TAG_CLASS, "Rich auth onInitFailure: $message")
                }

                override fun onInitSuccess() {
                    initResult.complete(true)
                    AppLogger.log.i(TAG_CLASS, "Rich auth onInitSuccess")
                }
            })
        }
    }

    /**
     * Together with preLoginDeferred: the first caller runs the SDK pre-login and later callers
     * await its result; both are reset when preLogin catches an error so the next call retries.
     */
    @Volatile
    private var preLoginStarted = false

    /**
     * A var so preLogin can swap in a fresh deferred after a failure or timeout.
     */
    @Volatile
    private var preLoginDeferred = CompletableDeferred<Boolean>()

    /**
     * Runs on Main, so the check-and-set of preLoginStarted in preLoginSdk has no suspension point
     * between. The 3000 ms limit covers both the init wait and the SDK call. Any exception,
     * including the timeout, is logged, resets the shared state and yields false.
     */
    suspend fun preLogin(activity: Activity): Boolean = withContext(Dispatchers.Main) {
        AppLogger.log.d(TAG_CLASS, "preLogin: called")
        try {
            return@withContext withTimeout(3000L) {
                preLoginSdk(activity)
            }
        } catch (exception: Exception) {
            AppLogger.log.w(TAG_CLASS, "pre login failed", exception)
            preLoginStarted = false
            preLoginDeferred = CompletableDeferred()
        }
        // Reached only from the catch branch.
        return@withContext false
    }

    private suspend fun preLoginSdk(activity: Activity): Boolean {
        val init = initResult.await()
        if (!init) {
            AppLogger.log.d(TAG_CLASS, "preLogin: sdk initialization failed")
            return false
        }

        // 如果已经发起了预登录，则复用之前的预登录结果
        if (preLoginStarted) {
            AppLogger.log.d(TAG_CLASS, "preLogin: return await preLogin deferred")
            // Waiters share the first caller's result; their wait also counts toward their own
            // 3000 ms timeout.
            return preLoginDeferred.await()
        }

        // Set before suspending, so a second call arriving during the SDK round trip reuses this
        // attempt instead of starting another.
        preLoginStarted = true

        AppLogger.log.d(TAG_CLASS, "preLogin: real call to RichAuth.preLogin")
        // Bridges the SDK callback into a coroutine; when the coroutine is cancelled, for example
        // by the timeout, cancel() is called on the wrapper.
        val richAuthPreLoginResult = suspendCancellableCoroutine<Boolean> { continuation ->
            val safePreLoginCallback = SafePreLoginCallback(object : PreLoginCallback {
                override fun onPreLoginFailure(message: String?) {
                    AppLogger.log.w(TAG_CLASS, "onPreLoginFailure $message")
                    continuation.resume(false)
                }

                override fun onPreLoginSuccess() {
                    AppLogger.log.d(TAG_CLASS, "onPreLoginSuccess")
                    continuation.resume(true)
                }
            })

            RichAuth.getInstance().preLogin(activity, safePreLoginCallback)
            continuation.invokeOnCancellation {
                safePreLoginCallback.cancel()
            }
        }

        // Completes with false as well as true, which is what showDirectLoginPage checks.
        preLoginDeferred.complete(richAuthPreLoginResult)

        return richAuthPreLoginResult
    }

    fun showDirectLoginPage(activity: Activity, showPromotionBanner: Boolean) {
        // Only checks that pre-login finished, so a false result still opens the page.
        if (!preLoginDeferred.isCompleted) {
            AppLogger.log.e(TAG_CLASS, "showDirectLoginPage pre-login not success, return")
            return
        }
        // One callback per page opening; it holds that page's loading dialog and whether the
        // privacy dialog was accepted.
        val tokenCallback = object : TokenCallback {

            private var loginDialog: LoginDialog? = null
            private var secondPrivacyAccepted = false

            override fun onCheckboxCheckedChange(isChecked: Boolean) {
                PhoneLoginManager.setPrivacyChecked(isChecked)
            }

            // Accepting the privacy dialog marks privacy checked, clears the pending flag, records
            // acceptance and tells the SDK to continue the login.
            override fun onAuthLoginListener(context: Context) {
                showOneTapTip()
                PhoneLoginManager.showPrivacyDialog(context) {
                    PhoneLoginManager.setPrivacyChecked(true)
                    PhoneLoginManager.setSecondPrivacyPending(false)
                    setSecondPrivacyAccepted(true)
                    RichAuth.getInstance().setSecondPrivacyCallback(true)
                }
            }

            override fun onLoginClickStart(context: Context?, jo: JSONObject?) {
                // Loading dialog shown while the SDK fetches the token; onLoginClickComplete
                // dismisses and clears it.
                loginDialog = LoginDialog.Builder(context).build()
                loginDialog?.show()
                // The one-tap click is tracked here only when the privacy-dialog path, which
                // already tracked it in onAuthLoginListener, has not set the flag.
                if (!secondPrivacyAccepted) {
                    showOneTapTip()
                    secondPrivacyAccepted = false
                }
            }

            override fun onLoginClickComplete(context: Context?, jo: JSONObject?) {
                loginDialog?.dismiss()
                loginDialog = null
            }

            override fun onTokenSuccessResult(token: String, carrier: String) {
                // The carrier token and carrier name go to PhoneLoginManager to finish login.
                PhoneLoginManager.loginWithDirectToken(token, carrier)
            }

            override fun onTokenFailureResult(message: String?) {
                // The safe cast yields null if the reference is empty or holds another fragment
                // type, so the view model is notified only when it is there; the failure is
                // reported either way.
                val phoneAuthFragment =
                    PhoneLoginManager.getFragmentRef().get() as? PhoneAuthFragment
                phoneAuthFragment?.getPhoneAuthViewModel()?.onDirectLoginFailed()
                AppLogger.issueReporter.report("PhoneLoginManager_DirectLoginManager onTokenFailureResult $message")
            }

            override fun onCheckboxChecked(context: Context?, jo: JSONObject?) {
                // Marks the second privacy step pending; accepting the privacy dialog clears it.
                PhoneLoginManager.setSecondPrivacyPending(true)
            }

            override fun onPressBackListener(context: Context?) {
                PhoneLoginManager.cancelLogin()
            }

            fun setSecondPrivacyAccepted(value: Boolean) {
                secondPrivacyAccepted = value
            }

            private fun showOneTapTip() {
                PhoneLoginManager.getTracker()?.trackClick("一键登录")
            }
        }

        // A new content view and UI config are built for each call, so banner visibility and
        // checkbox state reflect the current values.
        RichAuth.getInstance().login(
            activity,
            tokenCallback,
            createUiConfig(
                context = activity,
                authView = inflateAuthView(activity, showPromotionBanner = showPromotionBanner)
            )
        )
    }

}
