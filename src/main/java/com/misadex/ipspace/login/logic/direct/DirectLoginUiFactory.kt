/*
 * Builds the one-tap login auth page for the UIConfigBuild library: the builder configuration and
 * the custom content view it shows. createDirectLoginConfig starts from
 * createBaseDirectLoginUiConfig, adds the number and login-button styling, then builds. Bottom
 * offsets are all shifted by getAvailableHeight, so the privacy line, login button and number
 * field stack in that order upward from the same baseline. The two view factories inflate the same
 * layout, wire the callers' click callbacks and pad the bottom by the navigation bar inset. Their
 * result is meant to be passed in as contentView.
 */
package com.misadex.ipspace.login.logic.direct

import android.annotation.SuppressLint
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
import com.misadex.ipspace.login.utils.getAvailableHeight
import com.misadex.ipspace.login.utils.getTimestampQuery
import com.rich.oauth.core.UIConfigBuild
import com.rich.oauth.util.AuthConstants
import com.wx.desktop.core.util.ContextUtil
import kotlin.math.roundToInt
import app.util.DisplayUtil

object DirectLoginUiFactory {
@SuppressLint("InflateParams")
fun createDirectLoginConfig(
    context: Context,
    contentView: View,
    isProtocolChecked: Boolean,
    mainBtnText: String
): UIConfigBuild {
    // Read once and reused for both bottom offsets below, so the number field and button move
    // together.
    val logBtnOffsetY = getAvailableHeight(context)
    // With baseline h, the button's bottom sits at h+132 and with the default 44 height its top at
    // h+176. The number field's bottom is at h+196, 20 above the button.
    val builder = createBaseDirectLoginUiConfig(
        context = context,
        contentView = contentView,
        isProtocolChecked = isProtocolChecked
    )
        .setNumberColor(Color.BLACK)
        .setNumberSize(24, false)
        .setNumFieldOffsetY_B(192 + logBtnOffsetY + 4)
        .setLoginBtnBg(R.drawable.bg_direct_login_btn)
        .setLoginBtnText(mainBtnText)
        .setLoginBtnTextSize(15)
        .setLoginBtnTextColor(Color.WHITE)
        .setLogBtnOffsetY_B(logBtnOffsetY + 132)

    // Only the finished config leaves this method, so no styling can be added after this point.
    return builder.build()
}

/**
 * Returns an unbuilt builder so callers can layer their own number and button settings on top.
 * loginBtnWidth feeds both the button width and the centring margin below.
 */
fun createBaseDirectLoginUiConfig(
    context: Context,
    contentView: View,
    loginBtnWidth: Int = 220,
    loginBtnHeight: Int = 44,
    isProtocolChecked: Boolean = false
): UIConfigBuild.Builder {
    //添加自定义view
    val builder: UIConfigBuild.Builder = UIConfigBuild.Builder()
        .setAuthPageWindowThemeId(R.style.Theme_PhoneLogin_AuthPage)
        .setAuthContentView(contentView)
        //透明状态栏
        .setStatusBar(0x00FFFFFF, true)
        //布局延伸到状态栏
        .setFitsSystemWindows(false)
        .setLoginBtnWidth(loginBtnWidth)
        .setLoginBtnHight(loginBtnHeight)
        //设置字体不加粗
        .setLoginBtnTextBold(false)

    // Takes the metrics from the application context rather than the passed context.
    val metrics = DisplayUtil.getDisplayMetrics(ContextUtil.getApplication())
    // Converts the screen width to density-independent units before subtracting the button width.
    // For example, 1080 px at density 3 is 360, and (360 - 220) / 2 gives a margin of 70 on each
    // side.
    val logBtnMargin = ((metrics.widthPixels / metrics.density - loginBtnWidth) / 2).roundToInt()
    //登录按钮左右偏移量，使按钮水平居中
    builder.setLogBtnMarginLeft(logBtnMargin)
        .setLogBtnMarginRight(logBtnMargin)
        //checkbox是否默认勾选
        .setProtocolSelected(isProtocolChecked)
        //当勾选框未选中，点击登录时的处理方式
        .setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_SECONDAUTHDIALOG)

    // These two localized strings are both the protocol names and the text embedded in the privacy
    // sentence. Changing one place changes both.
    val protocolAText = context.getString(R.string.privacy_personal_info_protect)
    val protocolBText = context.getString(R.string.privacy_terms_of_service)

    // getTimestampQuery is appended each time this builder is created, so each config gets its own
    // query suffix.
    builder.setProtocol(
        protocolAText,
        "https://res.example/file/protect.html" + getTimestampQuery()
    ).setSecondProtocol(
        protocolBText,
        "https://res.example/file/user.html" + getTimestampQuery()
    ).setPrivacyContentText("我已阅读并同意 \$\$运营商条款\$\$ & $protocolAText & $protocolBText")
        .setPrivacyBookSymbol(false)
        .setPrivacyColor(0xFF2D40E9.toInt(), 0xCC000000.toInt())
        .setPrivacyTextSize(13)
        .setPrivacyOffsetY_B(getAvailableHeight(context) + 8)
        .setPrivacyMarginLeft(10)
        .setPrivacyMarginRight(10)
        .setIsGravityCenter(false)
        .setCheckBoxLocation(1)
        .setCheckBoxImageWidth(24)
        .setCheckBoxImageheight(24)
        .setPrivacyNavReturnBackClauseLayoutResID(R.layout.layout_direct_privacy_content_toolbar)
        .setAppLanguageType(0)

    // The privacy line's bottom offset of h+8 places it under the login button from
    // createDirectLoginConfig.
    return builder
}


@SuppressLint("InflateParams")
fun createAuthPageView(
    context: Context,
    onClose: () -> Unit,
    onOutsideClick: () -> Unit,
    onBindWithOtherWay: () -> Unit
): View {
    // Inflating with a null parent drops the root's XML layout params. That is why full-size
    // params are set explicitly right after.
    return LayoutInflater.from(context)
        .inflate(R.layout.layout_direct_auth_page, null)
        .apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // The non-null assertions throw if the layout lacks any of these ids.
            findViewById<View>(R.id.outside)!!
                .setOnClickListener { onOutsideClick() }

            findViewById<ImageButton>(R.id.close)!!
                .setOnClickListener { onClose() }

            findViewById<Button>(R.id.login_other_way)!!
                .apply {
                    // Overrides the layout's button text; createLoginAuthPageView keeps the text
                    // from the layout.
                    text = context.getString(R.string.bind_with_other_way)
                    setOnClickListener { onBindWithOtherWay() }
                }
            // The banner is always hidden on this page, unlike the login variant, which follows
            // showPromotion.
            findViewById<View>(R.id.promotion_banner)!!.visibility = View.GONE

            //  纯代码设置
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val bottomInset = systemBars.bottom

                // 底部 padding 设为导航栏 inset，其余 padding 保持不变
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop,
                    view.paddingRight,
                    bottomInset
                )

                // Returning CONSUMED stops the insets reaching child views, so the navigation bar
                // gap is applied once, as this bottom padding.
                WindowInsetsCompat.CONSUMED
            }
        }
}

@SuppressLint("InflateParams")
fun createLoginAuthPageView(
    context: Context,
    onClose: () -> Unit,
    onOutsideClick: () -> Unit,
    onLoginWithOtherWay: () -> Unit,
    showPromotion: Boolean,
): View {
    return LayoutInflater.from(context)
        .inflate(R.layout.layout_direct_auth_page, null)
        .apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            findViewById<View>(R.id.outside)!!
                .setOnClickListener { onOutsideClick() }

            findViewById<ImageButton>(R.id.close)!!
                .setOnClickListener { onClose() }

            findViewById<Button>(R.id.login_other_way)!!
                .setOnClickListener { onLoginWithOtherWay() }

            // showPromotion is the only thing deciding whether the banner is shown here.
            findViewById<View>(R.id.promotion_banner)!!.visibility =
                if (showPromotion) View.VISIBLE else View.GONE

            //  纯代码设置
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val bottomInset = systemBars.bottom

                // 底部 padding 设为导航栏 inset，其余 padding 保持不变
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop,
                    view.paddingRight,
                    bottomInset
                )

                // As in createAuthPageView, consuming the insets keeps children from padding for
                // the navigation bar again.
                WindowInsetsCompat.CONSUMED
            }
        }
}
}
