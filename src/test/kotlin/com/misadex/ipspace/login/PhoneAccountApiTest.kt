package com.misadex.ipspace.login

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.account.AccountApi
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.webview.UserWebInterface
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.model.UserAuthRequest
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Runs the app (its looper, the activities it starts) until [what] is there. */
internal fun <T> until(what: String, seconds: Int = 20, get: () -> T?): T {
    repeat(seconds * 5) { get()?.let { return it }; AppHost.runLooper(200); AppHost.startActivities() }
    return get() ?: throw AssertionError("no $what; the screen shows ${AppHost.topWindow()?.let { AppHost.texts(it) }}")
}

/** The user's side of the screen: the home launched and consented, taps and typing. */
internal class Phone {
    val home: ActivityController<NewBathMosActivity>

    init {
        home = AppHost.launch(NewBathMosActivity::class.java)
        // asked once: the answer is kept
        if (!SpUtils.isCheckPlocy()) AppHost.agreeConsent()
    }

    /** The H5 page's bridge object "jsHelper" in the home's WebView. */
    val jsHelper: UserWebInterface by lazy {
        val web = until("the home's WebView") { views(home.get().window.decorView).filterIsInstance<WebView>().firstOrNull() }
        shadowOf(web).getJavascriptInterface("jsHelper") as UserWebInterface
    }

    /** What the page was last told (a JS call of the app). */
    fun lastJs(): String = shadowOf(views(home.get().window.decorView).filterIsInstance<WebView>().first()).lastEvaluatedJavascript.orEmpty()

    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return views(AppHost.topWindow()!!).filterIsInstance<ViewRootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun text(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") + n.children.joinToString("") { text(it) }

    /** Taps what shows [label]: a button of a view window, else the innermost clickable Compose node. */
    fun tap(label: String) {
        val button = views(AppHost.topWindow()!!).lastOrNull { it is TextView && it.isShown && it.isClickable && it.text.toString() == label }
        if (button != null) button.performClick()
        else {
            val clickable = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
            val node = clickable.lastOrNull { text(it) == label } ?: clickable.lastOrNull { text(it).contains(label) }
                ?: throw AssertionError("nothing shows '$label': ${AppHost.texts(AppHost.topWindow()!!)}")
            node.config[SemanticsActions.OnClick].action!!.invoke()
        }
        AppHost.runLooper(1000)
        AppHost.startActivities()
    }

    /** Types into the [index]th input field of the page. */
    fun type(index: Int, text: String) {
        nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        AppHost.runLooper(300)
    }

    /** A guest account, as the role selection opens one. */
    fun guest(): Long {
        AccountApi.get().machineIdLogin(0).subscribe()
        return until("the guest account") { SpUtils.getServerInfo()?.let { JSONObject(it).getLong("accountID") } }
    }

    fun shows(text: String) = AppHost.texts(AppHost.topWindow()!!).any { it.contains(text) }

    /** The SMS page of the sheet: the carrier's one-tap page shows first, the user takes another way. */
    fun toSmsPage(other: String) {
        until("the carrier's page") { views(AppHost.topWindow()!!).filterIsInstance<CheckBox>().firstOrNull() }
        tap(other)
        until("the SMS page") { shows(AppHost.app.getString(R.string.send_auth_code)).takeIf { it } }
    }
}

/**
 * The account jobs from the home: the page's bridge opens the login sheet over the home, whose pages talk
 * to the server stand-in; the session the app keeps is what the page and the other parts see.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneAccountApiTest {
    private lateinit var phone: Phone

    @Before
    fun setUp() {
        StandIn.use()
        phone = Phone()
    }

    @After
    fun tearDown() = StandIn.close()

    private fun string(id: Int) = AppHost.app.getString(id)

    /** On an SMS page: types the number, asks for a code (the terms dialog asks first: the box is not ticked); the code. */
    private fun askCode(number: String, agree: Int): String {
        phone.type(0, number)
        phone.tap(string(R.string.send_auth_code))
        phone.tap(string(agree))
        return until("the SMS code") { StandIn.smsCode(number) }
    }

    /** The page's login opens the sheet, where the user signs in by SMS; the page is called back. */
    private fun smsSignIn(number: String, callback: String) {
        phone.jsHelper.login(callback)
        phone.toSmsPage(string(R.string.other_login))
        phone.type(1, askCode(number, R.string.login_privacy_confirm))
        phone.tap(string(R.string.login_by_auth_code))
        until("the page's callback") { phone.lastJs().takeIf { it.contains(callback) } }
    }

    @Test
    fun thePageOpensTheSheetAndSignsInBySmsAfterAWrongCode() {
        assertEquals("false", phone.jsHelper.getIsUserLogin())
        phone.jsHelper.login("onLogin")
        phone.toSmsPage(string(R.string.other_login))

        val code = askCode("13800000001", R.string.login_privacy_confirm)
        phone.type(1, code.reversed())
        phone.tap(string(R.string.login_by_auth_code))
        until("the app's message") { ShadowToast.getTextOfLatestToast()?.takeIf { it == AppHost.app.getString(R.string.auth_code_incorrect) } }
        assertEquals("false", phone.jsHelper.getIsUserLogin())

        phone.type(1, code)
        phone.tap(string(R.string.login_by_auth_code))
        until("the page's callback") { phone.lastJs().takeIf { it.contains("onLogin") } }
        assertEquals(1, JSONObject(phone.lastJs().substringAfter("('").substringBeforeLast("')")).getInt("code"))
        assertEquals("true", phone.jsHelper.getIsUserLogin())
        assertEquals("13800000001", JSONObject(SpUtils.getServerInfo()!!).getString("phoneNumber"))
    }

    @Test
    fun logoutThenAForgottenPasswordIsResetAndSignsIn() {
        smsSignIn("13800000002", "onLogin")
        ContextUtil.getInitializer().getPendantManager().setCurrentRoleId(7)
        phone.jsHelper.logout("onLogout")
        until("the logout page") { phone.shows("退出账号").takeIf { it } }
        phone.tap("退出账号")
        until("the page told it is signed out") { phone.jsHelper.getIsUserLogin().takeIf { it == "false" } }
        // the main process's pendant state goes with the account
        until("the pendant's state cleared") { (ContextUtil.getInitializer().getPendantManager().getCurrentRoleId() == 0).takeIf { it } }

        phone.jsHelper.login("onLogin2")
        phone.toSmsPage(string(R.string.other_login))
        phone.tap(string(R.string.login_by_password))
        phone.tap(string(R.string.forget_password))
        phone.type(0, "13800000002")
        phone.tap(string(R.string.send_auth_code))
        phone.type(1, until("the SMS code") { StandIn.smsCode("13800000002") })
        phone.tap("下一步")
        phone.type(0, "abc12345")
        phone.type(1, "abc12345")
        phone.tap("保存")
        phone.tap("完成")
        phone.type(0, "13800000002")
        phone.type(1, "abc12345")
        phone.tap(string(R.string.login_by_password))
        if (phone.shows(string(R.string.login_privacy_confirm))) phone.tap(string(R.string.login_privacy_confirm))
        until("the page's callback") { phone.lastJs().takeIf { it.contains("onLogin2") } }
        assertEquals(3, SpUtils.getLastLoginType())
    }

    @Test
    fun thePageSetsAPasswordThatThenSignsIn() {
        smsSignIn("13800000004", "onLogin")
        phone.jsHelper.setPassword("onSetPwd")
        until("the set-password page") { phone.shows("保存").takeIf { it } }
        phone.type(0, "abc12345")
        phone.type(1, "abc12345")
        phone.tap("保存")
        // the update asks for a fresh SMS check first
        until("the SMS step") { phone.shows("下一步").takeIf { it } }
        phone.tap(string(R.string.send_auth_code))
        phone.type(0, until("the SMS code") { StandIn.smsCode("13800000004") })
        phone.tap("下一步")
        until("the set-password page") { phone.shows("保存").takeIf { it } }
        phone.tap("保存")
        until("the done page") { phone.shows("完成").takeIf { it } }
        phone.tap("完成")
        until("the page's callback") { phone.lastJs().takeIf { it.contains("onSetPwd") } }
        val signedIn = runBlocking {
            ContextUtil.getInitializer().getHttpApi().userAuth(UserAuthRequest(authScene = 3, accountId = "13800000004", authCode = "abc12345", channelID = AccountApi.get().channelId))
        }
        assertEquals(13800000004, JSONObject(signedIn).getLong("phoneNumber"))
    }

    @Test
    fun bindKeepsTheGuestAccountWhichCanBeDeletedLater() {
        val id = phone.guest()
        phone.jsHelper.openBindAccountPage("""{"callback":"onBind","from":1}""")
        phone.toSmsPage(string(R.string.bind_with_other_way))
        phone.type(1, askCode("13900000003", R.string.bind_privacy_confirm))
        phone.tap(string(R.string.confirm_bind))
        until("the page's callback") { phone.lastJs().takeIf { it.contains("onBind") } }
        val stored = JSONObject(SpUtils.getServerInfo()!!)
        assertEquals(id, stored.getLong("accountID"))
        assertEquals(13900000003, stored.getLong("phoneNumber"))

        // the countdown page spins its mark forever; with animations off it holds still
        Settings.Global.putFloat(AppHost.app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        phone.jsHelper.deleteAccount("onDelete")
        until("the delete page") { phone.shows(string(R.string.delete_account_tos_message)).takeIf { it } }
        phone.tap(string(R.string.delete_account_tos_message))
        phone.tap(string(R.string.delete_account_comfirmation))
        until("the account deleted") { (SpUtils.getServerInfo() == null).takeIf { it } }
    }

    @Test
    fun vendorLogoutClearsTheSession() {
        phone.guest()
        AppHost.app.sendBroadcast(Intent("com.heytap.usercenter.account_logout"))
        AppHost.runLooper(1000)
        assertFalse(AccountApi.get().isLoggedIn)
        assertEquals("false", phone.jsHelper.getIsUserLogin())
    }
}
