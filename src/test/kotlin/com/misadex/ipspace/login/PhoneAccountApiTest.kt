package com.misadex.ipspace.login

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.account.AccountApi
import app.util.AesUtil
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.logic.viewmodel.ForgetPasswordViewModel
import com.misadex.ipspace.login.logic.viewmodel.PasswordLoginViewModel
import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel
import com.misadex.ipspace.login.logic.viewmodel.SmsLoginViewModel
import com.misadex.ipspace.login.ui.DeleteAccountActivity
import com.misadex.ipspace.login.ui.PhoneAuthFragment
import com.wx.desktop.common.util.SpUtils
import envconfig.EnvConfigModule
import io.reactivex.observers.TestObserver
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import android.widget.Button
import android.widget.CheckBox
import com.misadex.ipspace.login.logic.PhoneLoginManager
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The account jobs through PhoneAccountApi (route /third/account_provider) and the login view models,
 * with the sign-in server answered from this machine (set through the env setting ipspace.server).
 */
@RunWith(RobolectricTestRunner::class)
class PhoneAccountApiTest {
    private val server = MockWebServer()
    private val received = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private lateinit var app: Application
    private lateinit var api: PhoneAccountApi
    private var refusal: Int? = null

    private fun account(token: String, phone: Long) =
        JSONObject().put("accountID", 42).put("token", token).put("phoneNumber", phone)
            .put("ip", "localhost").put("webPort", 8443).toString()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val params = URLDecoder.decode(request.body.readUtf8().removePrefix("params="), "UTF-8")
                val path = request.path!!.substringAfterLast("/user/")
                received.add(path to JSONObject(AesUtil.decrypt(params)))
                refusal?.let { return MockResponse().setBody(AesUtil.encrypt("""{"code":$it,"msg":"no"}""")) }
                val content = when (path) {
                    "auth" -> account("t-login", 13800000000)
                    "auth/device" -> account("t-guest", 0)
                    "bindPhone" -> account("t-bind", 13900000000)
                    "cancel" -> JSONObject().put("accountID", 42).toString()
                    "authToken" -> JSONObject().put("authCode", "tok-1").toString()
                    else -> "ok"
                }
                return MockResponse().setBody(AesUtil.encrypt(JSONObject().put("code", 1).put("content", content).toString()))
            }
        }
        server.start()
        System.setProperty(EnvConfigModule.SERVER_SETTING, server.url("/").toString())
        app = ApplicationProvider.getApplicationContext()
        SpUtils.setCheckPlocy(true)
        // the route DesktopApplication's ApiProvider hands out
        api = AccountApi.get() as PhoneAccountApi
    }

    @After
    fun tearDown() {
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    private fun idleUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The home activity shows the login sheet for the intent PhoneLoginManager starts. */
    private fun showAuthSheet(scene: String): FragmentActivity {
        var intent: Intent? = null
        idleUntil("the auth intent") { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(scene, intent!!.getStringExtra("scene"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PhoneAuthFragment.newInstance(intent!!), "PhoneAuthFragment").commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun <T> TestObserver<T>.result(): T {
        idleUntil("the result") { valueCount() > 0 || errorCount() > 0 }
        assertNoErrors()
        return values().single()
    }

    private fun findRoot(view: View): RootForTest? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun textOf(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") +
            node.children.joinToString("") { textOf(it) }

    /** Clicks the innermost clickable node that shows [text]. */
    private fun click(root: View, text: String) {
        fun find(node: SemanticsNode): SemanticsNode? =
            node.children.firstNotNullOfOrNull { find(it) }
                ?: node.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && textOf(it).contains(text) }
        val owner = findRoot(root)!!.semanticsOwner
        val node = find(owner.unmergedRootSemanticsNode) ?: throw AssertionError("no clickable '$text'")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storeAccount(token: String, lastLogin: Long) {
        val info = JSONObject(account(token, 13800000000))
        SpUtils.setServerInfo(info.toString())
        SpUtils.setUserInfo(JSONObject().put("serverInfo", info).toString())
        SpUtils.setLastLoginTime(lastLogin)
    }

    @Test
    fun smsLoginSendsTheCodeAndStoresTheAccount() {
        val login = api.getAccountAndLogin("home", false, null).test()
        showAuthSheet("login")
        val vm = SmsLoginViewModel()
        vm.phoneNumber = "13800000000"
        vm.setChecked(true)
        vm.sendSmsAuthCode()
        idleUntil("the code request") { received.any { it.first == "authCode" } }
        vm.authCode = "123456"
        vm.smsAuthLogin()

        val result = JSONObject(login.result())
        assertEquals(1, result.getInt("code"))
        val auth = received.single { it.first == "auth" }.second
        assertEquals("2", auth.getString("authScene"))
        assertEquals("123456", auth.getString("authCode"))
        assertEquals("t-login", JSONObject(SpUtils.getServerInfo()!!).getString("token"))
        assertTrue(api.isLoggedIn)
    }

    @Test
    fun passwordLoginSendsThePassword() {
        val login = api.getAccountAndLogin("home", false, null).test()
        showAuthSheet("login")
        val vm = PasswordLoginViewModel()
        vm.phoneNumber = "13800000000"
        vm.authPasswordCode = "abc123"
        vm.setLoading(true) // privacy terms ticked
        vm.passwordLogin()

        assertEquals(1, JSONObject(login.result()).getInt("code"))
        val auth = received.single { it.first == "auth" }.second
        assertEquals("3", auth.getString("authScene"))
        assertEquals("abc123", auth.getString("authCode"))
        assertEquals(3, SpUtils.getLastLoginType())
    }

    @Test
    fun oneTapLoginSendsTheCarrierToken() {
        api.doInitOnMainProcessOnCreate(false)
        val login = api.getAccountAndLogin("home", false, null).test()
        showAuthSheet("login")
        idleUntil("the carrier auth page") { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun views(v: View): List<View> =
            listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val page = views(ShadowDialog.getLatestDialog().window!!.decorView)
        page.filterIsInstance<CheckBox>().single().isChecked = true
        page.filterIsInstance<Button>().single { it.text == app.getString(R.string.direct_login_confirm) }.performClick()

        assertEquals(1, JSONObject(login.result()).getInt("code"))
        val auth = received.single { it.first == "auth" }.second
        assertEquals("1", auth.getString("authScene"))
        assertTrue(auth.getString("authCode").isNotEmpty())
    }

    @Test
    fun aWrongPasswordIsToldAndTheSheetStaysOpen() {
        refusal = 30
        val login = api.getAccountAndLogin("home", false, null).test()
        showAuthSheet("login")
        val vm = PasswordLoginViewModel()
        vm.phoneNumber = "13800000000"
        vm.authPasswordCode = "wrong1"
        vm.setLoading(true)
        vm.passwordLogin()

        idleUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.account_or_pwd_incorrect), ShadowToast.getTextOfLatestToast())
        assertEquals(0, login.valueCount())
        assertFalse(api.isLoggedIn)
        PhoneLoginManager.finishPhoneAuth() // the user closes the sheet
        assertEquals(0, JSONObject(login.result()).getInt("code"))
    }

    @Test
    fun machineIdLoginOpensAGuestAccount() {
        val result = JSONObject(api.machineIdLogin(5).test().result())

        assertEquals(1, result.getInt("code"))
        assertEquals(5, result.getJSONObject("data").getInt("preSelectRoleId"))
        assertEquals("5", received.single { it.first == "auth/device" }.second.getString("preRoleID"))
        assertEquals("t-guest", JSONObject(SpUtils.getServerInfo()!!).getString("token"))
    }

    @Test
    fun forgetPasswordChecksTheCodeThenSetsAValidNewPassword() {
        val vm = ForgetPasswordViewModel()
        val state = vm.getViewState()
        vm.phoneNumber = "13800000000"
        vm.authCode = "123456"
        assertTrue(state.isEnable)
        vm.resetPageConfirmNextStep(state.countdown)
        idleUntil("the new password step") { state.countdown is AuthScene.SetPasswordScene }

        vm.authPasswordCode = "abcdefg"
        vm.recheckPassword = "abcdefg"
        vm.resetPageConfirmNextStep(state.countdown)
        idleUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(received.none { it.first == "update" })

        vm.authPasswordCode = "abc12345"
        vm.recheckPassword = "abc12345"
        vm.resetPageConfirmNextStep(state.countdown)
        idleUntil("the done step") { state.countdown is AuthScene.ResetPasswordScene }
        val update = received.single { it.first == "update" }.second
        assertEquals("tok-1", update.getString("authToken"))
        assertEquals("abc12345", update.getString("password"))
    }

    @Test
    fun silentLoginHoldsForThirtyDaysOnly() {
        val day = 24L * 3600 * 1000
        storeAccount("t-old", System.currentTimeMillis() - 29 * day)
        val fresh = JSONObject(api.getAccountAndLogin("home", true, null).blockingGet())
        assertEquals(1, fresh.getInt("code"))
        assertEquals("t-old", fresh.getJSONObject("data").getJSONObject("serverInfo").getString("token"))

        SpUtils.setLastLoginTime(System.currentTimeMillis() - 31 * day)
        val expired = JSONObject(api.getAccountAndLogin("home", true, null).blockingGet())
        assertEquals(0, expired.getInt("code"))
        assertTrue(expired.getJSONObject("data").getBoolean("isLoginExpires"))
        assertFalse(api.isLoggedIn)
        assertTrue(received.none { it.first == "auth" })
    }

    @Test
    fun logoutPageClearsTheSession() {
        storeAccount("t-1", System.currentTimeMillis())
        val logout = api.logout().test()
        val activity = showAuthSheet("logout")
        click(activity.window.decorView, "退出账号")

        assertTrue(logout.result())
        assertEquals(null, SpUtils.getServerInfo())
        assertFalse(api.isLoggedIn)
    }

    @Test
    fun deleteAccountConfirmsCountsDownThenCallsTheServer() {
        storeAccount("t-del", System.currentTimeMillis())
        // the countdown page spins its mark forever; with animations off it holds still
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val delete = api.deleteAccount().test()
        var intent: Intent? = null
        idleUntil("the delete page") { intent = shadowOf(app).nextStartedActivity; intent != null }
        val activity = Robolectric.buildActivity(DeleteAccountActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        click(activity.window.decorView, app.getString(R.string.delete_account_tos_message))
        click(activity.window.decorView, app.getString(R.string.delete_account_comfirmation))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertTrue(received.none { it.first == "cancel" }) // still counting down

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(delete.result())
        assertEquals("t-del", received.single { it.first == "cancel" }.second.getString("token"))
        assertEquals(null, SpUtils.getServerInfo())
    }

    @Test
    fun smsBindMergesTheNewTokenAndPhone() {
        storeAccount("t-guest", System.currentTimeMillis())
        val bind = api.bindAccount(2).test()
        showAuthSheet("bind")
        val vm = SmsBindViewModel()
        vm.phoneNumber = "13900000000"
        vm.authCode = "654321"
        vm.setChecked(true)
        vm.smsBindAccount()

        assertEquals(1, JSONObject(bind.result()).getInt("code"))
        assertEquals("2", received.single { it.first == "bindPhone" }.second.getString("authScene"))
        val stored = JSONObject(SpUtils.getServerInfo()!!)
        assertEquals("t-bind", stored.getString("token"))
        assertEquals(13900000000, stored.getLong("phoneNumber"))
    }
}
