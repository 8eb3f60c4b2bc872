/*
 * Runs NewBathMosActivity through consent against a HomeServer that serves two roles (7 and 9) for
 * loginPageRes, answers auth/device with an account whose roleID is taken from preRoleID, and
 * returns null for every other call. The tests find Compose buttons by walking each
 * ViewRootForTest under the top window and matching the texts of its nodes. They click those
 * buttons through their OnClick actions, then check the server's recorded calls, SpUtils and the
 * fragment manager. The second test calls FragmentEntryOperationsModule directly, the way the
 * page's script would.
 */
package com.misadex.ipspace.bathmos.rn_native

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.facebook.react.bridge.ReactApplicationContext
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.bathmos.rn_native.logic.helper.GlobalEntryRegistry
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.FragmentEntryOperationsModule
import com.misadex.ipspace.bathmos.rn_native.ui.RoleSelectionFragment
import com.misadex.ipspace.bathmos.rn_native.ui.roleselect.RoleDetailSwiperView
import com.wx.desktop.bathmos.ui.HomeServer
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.common.util.SpUtils
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import rn.AppReactPackage
import org.robolectric.RobolectricTestRunner

/**
 * A new user, once consent is given, picks a role from the server's free roles: the device signs in with that
 * role, which becomes the user's role (on the server and in SpUtils), and its first-level resources are asked for.
 */
@RunWith(RobolectricTestRunner::class)
class RoleSelectionFragmentTest {
    // the role card frames, as the role resources would have them on disk
    private val frame by lazy {
        // Lazy, so the 4x6 PNG is written once per test instance, on the first call to role().
        File(AppHost.app.cacheDir, "frame.png").also { f ->
            f.outputStream().use { Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /**
     * The list video and the single tab both reuse the frame file's path; their urls are bare file
     * names.
     */
    private fun role(id: Int, name: String) = JSONObject(
        """{"roleId":$id,"roleName":"$name","listVideo":{"frame":"$frame","url":"role$id.mp4"},""" +
            """"tabs":[{"name":"日常","video":{"frame":"$frame","url":"role$id-1.mp4"}}],"dialogue":{"text":"你好","offset":"300,600"}}"""
    )

    /**
     * auth/device echoes preRoleID back as roleID, so the picked role becomes the account's role:
     * choosing the second card sends "9", and SpUtils is then expected to hold 9.
     */
    private val server = HomeServer { call, p ->
        when (call) {
            "user/loginPageRes" -> JSONObject().put("roles", JSONArray().put(role(7, "苏苏")).put(role(9, "小白")))
            "user/auth/device" -> JSONObject().put("accountID", 5).put("token", "t5").put("roleID", p.getString("preRoleID").toInt())
                .put("ip", "localhost").put("webPort", 8443).toString()
            else -> null
        }
    }

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.stop()

    /**
     * Depth-first: each Compose root adds its whole unmerged semantics tree, then the walk goes on
     * into child views, all appending to the one out list.
     */
    private fun nodes(v: View, out: MutableList<SemanticsNode> = mutableListOf()): List<SemanticsNode> {
        fun collect(n: SemanticsNode) { out += n; n.children.forEach(::collect) }
        if (v is ViewRootForTest) collect(v.semanticsOwner.unmergedRootSemanticsNode)
        if (v is ViewGroup) for (i in 0 until v.childCount) nodes(v.getChildAt(i), out)
        return out
    }

    /**
     * The node's own texts followed by those of its direct children; deeper descendants are not
     * read.
     */
    private fun texts(n: SemanticsNode): List<String> =
        listOf(n).plus(n.children).flatMap { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * A node counts only when it is clickable and its texts are exactly [text], so a card holding
     * other texts as well does not match.
     */
    private fun clickable(text: String) = nodes(AppHost.topWindow()!!).filter { n ->
        n.config.getOrNull(SemanticsActions.OnClick) != null && texts(n) == listOf(text)
    }

    /**
     * Up to 60 polls with 500 ms of looper time each, about 30 s in all, then an assertion that
     * names what was awaited.
     */
    private fun runUntil(what: String, done: () -> Boolean) {
        repeat(60) { if (done()) return; AppHost.runLooper(500) }
        assertTrue("timed out waiting for $what", done())
    }

    @Test
    fun aRolePickedOnTheFirstRunBecomesTheUsersRole() {
        val home = AppHost.launch(NewBathMosActivity::class.java).get()
        AppHost.agreeConsent()
        // Two choose buttons are expected, one for each served role.
        runUntil("the role selection") { clickable("设为互动壁纸").size == 2 }
        val shown = AppHost.texts(AppHost.topWindow()!!)
        assertTrue(shown.toString(), shown.containsAll(listOf("苏苏", "小白", "已有账号，去登录", "更多角色，敬请期待")))

        // a card opens its role's videos; back closes them
        val container = home.supportFragmentManager.findFragmentByTag("RoleSelectionFragment")!!.requireView()
            .findViewById<ViewGroup>(R.id.rn_role_selection_container)!!
        // single() fails unless exactly one clickable node has the role name as its only text.
        clickable("苏苏").single().config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.runLooper(200)
        // The swiper is added at index 1, above the container's existing child; back removes it
        // again, leaving one child.
        assertTrue(container.getChildAt(1) is RoleDetailSwiperView)
        home.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, container.childCount)

        // the second card's choose button
        clickable("设为互动壁纸")[1].config[SemanticsActions.OnClick].action!!.invoke()
        // The second card is role 9, which sign-in hands back as the account's role.
        runUntil("the user's role") { SpUtils.getRoleId() == 9 }
        // single() also proves that sign-in happened exactly once.
        assertEquals("9", server.calls.single { it.first == "user/auth/device" }.second.getString("preRoleID"))
        runUntil("the first-level resource request") { server.calls.any { it.first == "user/resVersion" } }
        // The resource request is made for the picked role, and the selection fragment is gone
        // afterwards.
        assertEquals("9", server.calls.single { it.first == "user/resVersion" }.second.getString("roleID"))
        assertNull(home.supportFragmentManager.findFragmentByTag("RoleSelectionFragment"))
    }

    /** The page's own native module, as its script calls it: removes the page by its entry name, closes the home. */
    @Test
    fun theEntryModuleRemovesThePageAndClosesTheHome() {
        val home = AppHost.launch(NewBathMosActivity::class.java).get()
        AppHost.agreeConsent()
        // The page has registered once its entry name is present in the global registry.
        runUntil("the role selection") { GlobalEntryRegistry.entries.containsKey(RoleSelectionFragment.ENTRY_NAME) }
        // The module is taken from the package's own list, the way React would create it.
        val module = AppReactPackage().createNativeModules(ReactApplicationContext(home))
            .filterIsInstance<FragmentEntryOperationsModule>().single()

        module.removeFromActivity(RoleSelectionFragment.ENTRY_NAME)
        // An unknown entry name must not throw, or the test would end here.
        module.removeFromActivity("NoSuchEntry")
        module.finishActivity(RoleSelectionFragment.ENTRY_NAME)
        // Lets the posted removal and finish run before the checks.
        AppHost.runLooper(200)

        assertNull(home.supportFragmentManager.findFragmentByTag("RoleSelectionFragment"))
        assertFalse(GlobalEntryRegistry.entries.containsKey(RoleSelectionFragment.ENTRY_NAME))
        assertTrue(home.isFinishing)
    }
}
