/*
 * Holds the login module's shared helpers: checks for passwords and short input fields, toasts on
 * the application context, and the privacy-terms flow. buildDialogMessage makes the terms text
 * with two clickable labels, and each label opens an in-app web page through openWebPage with a
 * timestamped URL. The three dialog helpers put that text in a TosConfirmationDialog and report
 * the user's choice by callback or, in awaitPrivacyDialog, by resuming a coroutine.
 * startPhoneAuthActivity sends a start event and then launches the home activity with a phone-auth
 * action.
 */
package com.misadex.ipspace.login.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.datastore.SendEventHelper
import app.util.DisplayUtil
import app.util.ToastUtil
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.components.TosConfirmationDialog
import com.wx.desktop.common.web.WebActivity
import com.wx.desktop.core.util.ContextUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import container.AppContainer

/**
 * 是否为有效密码（6-16位，仅允许数字、英文字母和特殊字符 $!@#^&*\/.,-_，且至少包含数字、字母、特殊字符中的其中两种）。
 */
fun isValidPassword(pwd: String, specialChars: String = "$!@#^&*\\/.,-_"): Boolean {
    // Blank input and lengths outside 6 to 16 fail before the scan; during the scan, any character
    // that is not a digit, a letter or in specialChars fails at once.
    if (pwd.isBlank() || pwd.length !in 6..16) return false
    var hasDigit = false
    var hasLetter = false
    var hasSpecial = false
    for (c in pwd.toCharArray()) {
        when {
            // isDigit and isLetter follow Unicode, so non-ASCII digits and letters also count.
            c.isDigit() -> hasDigit = true
            c.isLetter() -> hasLetter = true
            specialChars.contains(c) -> hasSpecial = true
            else -> return false
        }
    }
    // At least two of the three classes are needed: "abc123" passes with letters and digits,
    // "abcdef" fails with letters only, and "ab_12" already failed on length 5.
    return listOf(hasDigit, hasLetter, hasSpecial).count { it } >= 2
}

/**
 * 是否为指定长度内的纯数字。
 */
fun isDigitsWithin(s: String, maxLength: Int): Boolean =
    s.length <= maxLength && s.all { it.isDigit() }

/**
 * 是否为无空格且限定长度的文本（通用）。
 */
fun isNoSpacesWithin(s: String, maxLength: Int = 30): Boolean =
    s.length <= maxLength && s.none { it.isWhitespace() }

/**
 * 显示适配屏幕所用的可用高度（总高度-状态栏高度）。
 */
fun getAvailableHeight(context: Context): Int =
    DisplayUtil.getScreenHeight(context) - DisplayUtil.getStatusBarHeight(context)

/**
 * Both overloads show the text through the application context, so callers need no Activity.
 */
fun showToast(res: Int) {
    ToastUtil.cancelToast()
    ToastUtil.showShort(ContextUtil.application, ContextUtil.application.getString(res))
}

fun showToast(msg: String) {
    ToastUtil.cancelToast()
    ToastUtil.showShort(ContextUtil.application, msg)
}

/**
 * Builds the shared text of all three privacy dialogs; the personal-info label opens the privacy
 * policy and the terms label opens the user agreement.
 */
fun buildDialogMessage(): SpannableStringBuilder {
    val ctx = ContextUtil.application.applicationContext
    val fullMessage = ctx.getString(R.string.login_privacy_message)

    val protectLabel = ctx.getString(R.string.privacy_personal_info_protect)
    val tosLabel = ctx.getString(R.string.privacy_terms_of_service)

    val spannable = SpannableStringBuilder(fullMessage).apply {
        // Both labels must occur inside login_privacy_message; only the first occurrence of each
        // becomes clickable.
        setSpan(
            createClickableSpan { openPrivacyPolicy() },
            fullMessage.indexOf(protectLabel),
            fullMessage.indexOf(protectLabel) + protectLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSpan(
            createClickableSpan { openUserAgreement() },
            fullMessage.indexOf(tosLabel),
            fullMessage.indexOf(tosLabel) + tosLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannable
}

/**
 * Turns action into a span click and draws the link text without an underline in a fixed color, in
 * place of the default link style.
 */
fun createClickableSpan(action: () -> Unit): ClickableSpan {
    return object : ClickableSpan() {
        override fun onClick(widget: View) = action()
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = -13_811_479 // 0xFF2D40E9.toInt()
        }
    }
}

/**
 * Each page opener adds getTimestampQuery to its URL and uses the matching string resource as the
 * page title.
 */
fun openPrivacyPolicy() = openWebPage(
    "https://static.vendor-two.example/file/protect.html" + getTimestampQuery(),
    ContextUtil.application.applicationContext.getString(R.string.privacy_personal_info_protect)
)

fun openDeleteAccountPage() = openWebPage(
    "https://static.vendor-one.example/file/cancel.html" + getTimestampQuery(),
    ContextUtil.application.applicationContext.getString(R.string.delete_account_tos)
)

fun openUserAgreement() = openWebPage(
    "https://static.vendor-two.example/file/user.html" + getTimestampQuery(),
    ContextUtil.application.applicationContext.getString(R.string.privacy_terms_of_service)
)

/**
 * Returns "?ts=" plus the current epoch milliseconds, so each call gives a different query string;
 * the base URLs carry no query of their own, so this starts one.
 */
fun getTimestampQuery(): String {
    return "?ts=${System.currentTimeMillis()}"
}

/**
 * Starts WebActivity with the URL and title in the extras key_string and key_title.
 */
private fun openWebPage(url: String, title: String) {
    val applicationContext = ContextUtil.application.applicationContext
    val intent = Intent(applicationContext, WebActivity::class.java).apply {
        putExtra("key_string", url)
        putExtra("key_title", title)
        // Needed because the activity is started from the application context, not from an
        // Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    SendEventHelper.sendEvent("EVENT_START_OTHER_APP_ACTIVITY", "true")
    applicationContext.startActivity(intent)
}

/**
 * 展示登录隐私协议弹窗
 * @param context 上下文
 * @param onNotAgree 不同意时的回调
 * @param onAgree 同意时的回调
 */
fun showLoginPrivacyDialog(context: Context, onNotAgree: (() -> Unit)? = null, onAgree: () -> Unit) {
    // Both the negative button and cancel call onNotAgree, so a cancel counts as refusal; with
    // onNotAgree null, those paths only log.
    val dlg = TosConfirmationDialog(context).apply {
        setMessage(buildDialogMessage())
        setNegativeButton {
            Logger.i("PhoneLoginManager", "privacy disagree clicked")
            onNotAgree?.invoke()
        }
        setPositiveButton {
            Logger.i("PhoneLoginManager", "privacy confirm clicked")
            onAgree()
        }
        setOnCancelListener {
            Logger.i("PhoneLoginManager", "privacy dialog canceled")
            onNotAgree?.invoke()
        }
    }
    dlg.show()
}

/**
 * 展示绑定场景的隐私协议弹窗
 * @param context 上下文
 * @param onNotAgree 不同意时的回调
 * @param onAgree 同意时的回调
 */
fun showBindPrivacyDialog(context: Context, onNotAgree: (() -> Unit)? = null, onAgree: () -> Unit) {
    // Same as showLoginPrivacyDialog, except that the confirm button shows bind_privacy_confirm.
    val dlg = TosConfirmationDialog(context).apply {
        setMessage(buildDialogMessage())
        setNegativeButton {
            Logger.i("PhoneLoginManager", "privacy disagree clicked")
            onNotAgree?.invoke()
        }
        setPositiveButton(context.getString(R.string.bind_privacy_confirm)) {
            Logger.i("PhoneLoginManager", "privacy confirm clicked")
            onAgree()
        }
        setOnCancelListener {
            Logger.i("PhoneLoginManager", "privacy dialog canceled")
            onNotAgree?.invoke()
        }
    }
    dlg.show()
}

/**
 * 隐私协议弹窗（挂起函数，等待用户确认结果）。
 * @param context 用于构建对话框的 Context
 * @param confirmText 确认按钮文案
 * @return true=同意；false=不同意或取消
 */
suspend fun awaitPrivacyDialog(
    context: Context,
    confirmText: String = context.getString(R.string.login_privacy_confirm)
): Boolean =
    suspendCancellableCoroutine { cont ->
        val dlg = TosConfirmationDialog(context).apply {
            setMessage(buildDialogMessage())
            setNegativeButton {
                Logger.i("PhoneLoginManager", "privacy disagree clicked")
                // The negative button and cancel resume false and the positive button resumes
                // true; the suspended caller continues with that value.
                cont.resume(false)
            }
            setPositiveButton(confirmText) {
                Logger.i("PhoneLoginManager", "privacy confirm clicked")
                cont.resume(true)
            }
            setOnCancelListener {
                Logger.i("PhoneLoginManager", "privacy dialog canceled")
                cont.resume(false)
            }
        }
        // Registered before show, so if the waiting coroutine is cancelled the dialog is dismissed
        // rather than left open.
        cont.invokeOnCancellation { dlg.dismiss() }
        dlg.show()
    }

/**
 * Starts the home activity named by AppContainer with the phone-auth action, passing scene and
 * key_auth_params, which may be null.
 */
fun startPhoneAuthActivity(context: Context, scene: String, authParams: String? = null) {
    // 添加点跳其他应用事件
    SendEventHelper.sendProcessEventWithJson("EVENT_START_OTHER_APP_ACTIVITY", "true")
    val intent = Intent("com.misadex.ipspace.login.PhoneAuthAction").apply {
        component = ComponentName(
            context,
            AppContainer.get().homeActivityName()
        )
        putExtra("scene", scene)
        putExtra("key_auth_params", authParams)
        // A non-Activity context has no task to start into, so NEW_TASK is added only in that
        // case.
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    context.startActivity(intent)
}
