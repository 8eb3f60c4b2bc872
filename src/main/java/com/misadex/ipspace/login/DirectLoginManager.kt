/*
 * Drives a one-tap phone login through the RichAuth SDK, from initialisation through pre-login to
 * showing the login page. init starts the SDK, and its listener records the outcome in a one-shot
 * deferred. preLogin waits on that deferred, so it cannot finish until init has been called and
 * the SDK has answered, and it skips the SDK pre-login once one has succeeded. showDirectLoginPage
 * inflates a custom content view, builds the page configuration around it and opens the SDK login
 * page; the token callback forwards the resulting token and carrier to PhoneLoginManager. Login
 * state such as the checkbox choice lives in PhoneLoginManager and is read back when the page is
 * configured.
 */
package com.misadex.ipspace.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.rich.oauth.callback.InitCallback
import com.rich.oauth.callback.PreLoginCallback
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.rich.oauth.core.UIConfigBuild
import com.rich.oauth.util.AuthConstants
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import logging.AppLogger
import org.json.JSONObject
import app.util.DisplayUtil
import widget.LoadingDialog

object DirectLoginManager {
    /**
     * Completed by InitListener with the init outcome. complete only keeps the first value, so the
     * outcome of a later init call is ignored. preLogin awaits this, so it stays suspended until
     * the SDK has answered an init call.
     */
    private val initResult = CompletableDeferred<Boolean>()
    /**
     * Only a successful pre-login sets this, and nothing here resets it. After a failure, the next
     * preLogin call asks the SDK again.
     */
    private var preLoginDone = false

    /**
     * Turns the two SDK init callbacks into the true or false outcome that preLogin waits for.
     */
    internal class InitListener : InitCallback {
        override fun onInitFailure(error: String?) {
            initResult.complete(false)
            AppLogger.singleton.i("DirectLoginManager", "Rich auth onInitFailure: " + error)
        }

        override fun onInitSuccess() {
            initResult.complete(true)
            AppLogger.singleton.i("DirectLoginManager", "Rich auth onInitSuccess")
        }
    }

    /**
     * Must be called before preLogin can return. The listener created here is the only code that
     * completes initResult.
     */
    fun init(context: Context, debugMode: Boolean) {
        RichAuth.getInstance().setDebugMode(debugMode)
        RichAuth.getInstance().init(context, "YOUR_RICHAUTH_APP_ID", InitListener())
    }

    /**
     * Each callback resumes the suspended preLogin with the SDK outcome. A Continuation may be
     * resumed only once, so only one of these may run per instance.
     */
    private class PreLoginListener(private val continuation: Continuation<Boolean>) :
        PreLoginCallback {
        override fun onPreLoginFailure(error: String?) {
            AppLogger.singleton.w("DirectLoginManager", "onPreLoginFailure " + error)
            continuation.resume(false)
        }

        override fun onPreLoginSuccess() {
            AppLogger.singleton.i("DirectLoginManager", "onPreLoginSuccess")
            preLoginDone = true
            continuation.resume(true)
        }
    }

    /**
     * Returns false without calling the SDK when init failed, and returns true at once after an
     * earlier success. Otherwise it suspends until a PreLoginListener callback resumes it.
     */
    suspend fun preLogin(activity: Activity): Boolean {
        if (!initResult.await()) {
            return false
        }
        if (preLoginDone) {
            return true
        }

        return suspendCoroutine { cont ->
            RichAuth.getInstance().preLogin(activity, PreLoginListener(cont))
        }
    }

    /**
     * The custom view is created first because buildUiConfig embeds it as the page's content view.
     * The view, the config and the token callback then go to the SDK login call together.
     */
    fun showDirectLoginPage(activity: Activity) {
        val tokenCallback = object : TokenCallback {
            // Exists only between onLoginClickStart and onLoginClickComplete. Clearing it
            // afterwards makes the next click create a fresh dialog.
            private var loadingDialog: LoadingDialog? = null

            override fun onLoginClickStart(applicationContext: Context?, json: JSONObject?) {
                loadingDialog = LoadingDialog.Builder(applicationContext).create()
                loadingDialog?.show()
            }

            override fun onLoginClickComplete(applicationContext: Context?, json: JSONObject?) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }

            override fun onCheckboxChecked(applicationContext: Context?, json: JSONObject?) {
            }

            // The token and carrier go straight to PhoneLoginManager.directLogin, which performs
            // the actual sign-in.
            override fun onTokenSuccessResult(token: String, carrier: String) {
                PhoneLoginManager.directLogin(token, carrier)
            }

            override fun onTokenFailureResult(thirdCode: String?) {}

            override fun onPressBackListener(applicationContext: Context?) {
                hidePhoneLogin()
            }

            // Hands PhoneLoginManager.startLogout a block that marks loggingIn and enables the
            // SDK's second privacy callback.
            override fun onAuthLoginListener(context: Context) {
                PhoneLoginManager.startLogout(context) {
                    PhoneLoginManager.loggingIn = true
                    RichAuth.getInstance().setSecondPrivacyCallback(true)
                }
            }

            // Keeps PhoneLoginManager.loggingIn in step with every toggle, so unchecking clears it
            // just as checking sets it.
            override fun onCheckboxCheckedChange(isChecked: Boolean) {
                PhoneLoginManager.loggingIn = isChecked
            }
        }
        val view = createAuthView(activity)
        RichAuth.getInstance().login(
            activity,
            tokenCallback,
            buildUiConfig(activity, view),
        )
    }

    /**
     * The view is inflated without a parent, so its layoutParams are set by hand to fill the page.
     * The hint text depends on whether the terms were already agreed: login_hint_expire if they
     * were, login_hint_create if not.
     */
    private fun createAuthView(applicationContext: Context): View {
        val contentView = LayoutInflater.from(applicationContext)
            .inflate(R.layout.layout_direct_auth_page, null)
        contentView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        contentView.findViewById<TextView>(R.id.operator_desc)
            .setText(this.getOperatorName(applicationContext))
        contentView.findViewById<ImageButton>(R.id.close).setOnClickListener { hidePhoneLogin() }
        contentView.findViewById<Button>(R.id.login_other_way)
            .setOnClickListener { PhoneLoginManager.loginWithOtherWay() }
        contentView.findViewById<TextView>(R.id.login_desc_text)
            .setText(if (PhoneLoginManager.hasTosAgreed()) R.string.login_hint_expire else R.string.login_hint_create)
        return contentView
    }

    /**
     * Sizes are in dp and text sizes in sp. Most elements are placed by fixed offsets from the
     * top, but the privacy bar is offset from the bottom. That bottom offset is the screen height
     * minus the content height in dp, plus 8. For example, an 800 dp screen with 2145 px of
     * content at density 2.75 gives 800 − 780 + 8 = 28 dp.
     */
    @SuppressLint("InflateParams")
    private fun buildUiConfig(context: Context, view: View): UIConfigBuild {
        val builder = UIConfigBuild.Builder()
        // 设置全局主题
        builder.setAuthPageWindowThemeId(R.style.Theme_PhoneLogin_AuthPage)
        builder.setAuthContentView(view)
        // 竖屏状态栏设置
        builder.setStatusBar(Color.TRANSPARENT, false)
        // 设置窗口的window.setFitsSystemWindows属性
        builder.setFitsSystemWindows(false)

        // 手机掩码--------------------------------------------------------------
        // 手机号码的字体颜色
        builder.setNumberColor(Color.BLACK)
        // 手机号码字体大小(sp)
        builder.setNumberSize(24, false)
        // 手机号码位移, dp
        builder.setNumFieldOffsetY(241)

        // 登录按钮------------------------------------------------------------------
        //设置登录按钮的宽、高，单位dp
        builder.setLoginBtnWidth(220)
        builder.setLoginBtnHight(44)
        //设置登录按钮的背景图片
        builder.setLoginBtnBg(R.drawable.bg_direct_login_btn)
        // 设置登录按钮的文字
        builder.setLoginBtnText(context.getString(R.string.direct_login_confirm))
        // 设置登录按钮的文字大小（sp）
        builder.setLoginBtnTextSize(15)
        // 设置登录按钮文字的加粗变细
        builder.setLoginBtnTextBold(false)
        // 登录按钮文字颜色
        builder.setLoginBtnTextColor(Color.WHITE)
        // 登录按钮位移, dp
        builder.setLogBtnOffsetY(333)
        // 根据屏幕dp计算登录按钮间距
        val screenInfo = DisplayUtil.getDisplayMetrics(context)
        // Centres the 220 dp login button, so this value must match setLoginBtnWidth. For example,
        // 1080 px at density 2.75 is about 392.7 dp, so each margin is (392.7 − 220) / 2 ≈ 86 dp.
        // A screen narrower than 220 dp gives negative margins.
        builder.setLogBtnMarginLeft(((screenInfo.widthPixels / screenInfo.density - 220) / 2).roundToInt())
        builder.setLogBtnMarginRight(((screenInfo.widthPixels / screenInfo.density - 220) / 2).roundToInt())


        // 预选框--------------------------------------------------------------------
        // 是否默认勾选
        builder.setProtocolSelected(PhoneLoginManager.isLoggingIn())
        // 设置点击checkbox文字的对话框显示方式
        builder.setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_SECONDAUTHDIALOG)
        // 勾选框没有选中的时候提示文字
        builder.setCheckTipText("")

        // These two strings label the protocol links and are also repeated in the privacy sentence
        // below.
        val ppp = context.getString(R.string.privacy_personal_info_protect)
        val tos = context.getString(R.string.privacy_terms_of_service)
        // The current time in milliseconds is appended to both protocol addresses, so every page
        // build produces a different address.
        builder.setProtocol(
            ppp, "https://docs.example/file/protect.html?ts=" +
                    System.currentTimeMillis()
        )
        builder.setSecondProtocol(
            tos,
            "https://docs.example/file/user.html?ts=" + System.currentTimeMillis()
        )

        var privacyText = "我已阅读并同意 " +
                "$$运营商条款$$ & " +
                ppp + " & " + tos
        builder.setPrivacyContentText(privacyText)
        // 设置隐私条款是否需要符号
        builder.setPrivacyBookSymbol(false)
        // 协议栏文字颜色
        builder.setPrivacyColor(-0x21d2bf17, -0x67000000)
        // 隐私栏相对于屏幕下边界的位移，dp
        builder.setPrivacyOffsetY_B(
            ScreenUtil.getScreenHeightDp(context) - (ScreenUtil.getContentHeightPx(context) / DisplayUtil.getDisplayMetrics(context).density).roundToInt() + 8
        )
        // 设置协议左右边距
        builder.setPrivacyMarginLeft(26)
        builder.setPrivacyMarginRight(26)
        // 基础文字颜色
        builder.setClauseBaseColor(-0x99999a)
        // 协议名称文字颜色
        builder.setClauseColor(-0xff7a30)
        // 隐私栏是否居中对齐
        builder.setIsGravityCenter(true)
        // 勾选框放置方向
        builder.setCheckBoxLocation(1)
        // 隐私条款上面checkbox的宽度
        builder.setCheckBoxImageWidth(24)
        // 隐私条款上面checkbox的高度
        builder.setCheckBoxImageheight(24)
        builder.setPrivacyNavReturnBackClauseLayoutResID(R.layout.layout_direct_privacy_content_toolbar)
        builder.setAppLanguageType(0)

        return builder.build()
    }

    /**
     * Maps the SDK operator type codes "1", "2" and "3" to their description strings. A null or
     * any other code returns an empty string, which leaves the operator description blank.
     */
    private fun getOperatorName(applicationContext: Context): String {
        val operatorType = RichAuth.getInstance().getOperatorType(applicationContext)
        if (null != operatorType) {
            when (operatorType) {
                "1" -> return applicationContext.getString(R.string.auth_by_cmcc)
                "2" -> return applicationContext.getString(R.string.auth_by_cucc)
                "3" -> return applicationContext.getString(R.string.auth_by_ctcc)
            }
        }
        return ""
    }

    /**
     * The close button and the SDK back press both come through here, so both end the phone auth
     * flow the same way.
     */
    private fun hidePhoneLogin() {
        PhoneLoginManager.finishPhoneAuth()
    }

}
