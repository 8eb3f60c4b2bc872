package com.misadex.ipspace.pd

import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.misadex.ipspace.pd.controller.PendantManager
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.UserInfo
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import pendant.IPendantApi
import user.data.MmkvUserRepository
import java.io.File

/**
 * The pendant from its route: start through IPendantApi, the FloatWindowsService it starts, the
 * script pd.all.js run by the JS engine creating the pendant's overlay windows, and the script
 * hearing events and taps. The role's pendant resources are made here (outside data).
 */
@RunWith(RobolectricTestRunner::class)
class PendantTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<FloatWindowsService>? = null

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        SpUtils.setCheckPlocy(true)
        MmkvUserRepository().saveCurrentUser(UserInfo(1001L).apply { roleID = ROLE })
        val dir = File(app.getExternalFilesDir(null), "role/$ROLE/pendant")
        File(dir, "spine").mkdirs()
        File(dir, "spine/role.atlas").writeText("role.png\nsize: 2,2\n")
        File(dir, "spine/role.json").writeText("{}")
        File(dir, "spine/role.png").writeBytes(ByteArray(0))
        File(dir, "pendant.json").writeText(
            """{"spineWidth":300,"spineHeight":300,"defaultAnimation":"idle","zyHostAreaOffset":"",
              |"sxHostAreaOffset":"","bottomHostAreaOffset":"","runLoopAnimation":"","roleName":"小宝",
              |"catapultMinLen":100,"catapultMaxLen":600,"catapultVelocity":3000,"dockSpineWidth":150,
              |"dockSpineHeight":150,"tapText":"你好呀"}""".trimMargin()
        )
    }

    @After
    fun tearDown() {
        service?.get()?.pendantManager?.pendantController?.let { c ->
            EventBus.getDefault().unregister(c)
        }
    }

    /** Start from the route: the overlay check passes, the service starts with cmd_start, the script creates the views. */
    @Test
    fun startRunsScriptAndCreatesViews() {
        val manager = startPendant()
        val view = manager.pendantController!!.viewManager.spineWidget
        assertNotNull("script created the pendant view", view)
        val windows = overlayWindows()
        assertTrue("two overlay windows (animation and touch layer)", windows.size >= 2)
    }

    /** An event for the pendant reaches the script's onEvent, which shows the text bubble on a tap. */
    @Test
    fun tapEventReachesScriptAndShowsBubble() {
        val manager = startPendant()
        manager.pendantController!!.sendViewEvent("click", 10f, 20f)
        waitFor { windowTexts().contains("你好呀") }
    }

    /** Without the overlay permission the pendant is not started. */
    @Test
    fun noOverlayPermissionStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false)
        IPendantApi.getApi().startPendant(app, "test", StartPendantOption(false, true, ROLE))
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    private fun startPendant(): PendantManager {
        IPendantApi.getApi().startPendant(app, "test", StartPendantOption(false, true, ROLE))
        val intent: Intent = shadowOf(app).nextStartedService
        assertEquals(FloatWindowsService::class.java.name, intent.component?.className)
        val json = intent.getStringExtra("cmd_start")
        assertEquals(ROLE, Gson().fromJson(json, StartPendantOption::class.java).roleId)
        service = Robolectric.buildService(FloatWindowsService::class.java, intent).create().startCommand(0, 1)
        val manager = service!!.get().pendantManager
        waitFor { manager.pendantController?.viewManager?.spineWidget != null }
        return manager
    }

    private fun overlayWindows(): List<android.view.View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(android.view.WindowManager::class.java)).views

    private fun windowTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: android.view.View) {
            if (v is android.widget.TextView) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        overlayWindows().forEach { walk(it) }
        return texts
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    companion object {
        private const val ROLE = 7
    }
}
