package com.wx.desktop.bathmos.ui

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.misadex.ipspace.DesktopApiProvider
import com.misadex.ipspace.login.ui.PhoneAuthFragment
import com.misadex.ipspace.ipc.server.ProcessDataService
import com.wx.desktop.bathmos.R
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.AppImp
import envconfig.EnvConfigModule
import logging.Logger3
import okhttp3.mockwebserver.MockWebServer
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The launcher asks for privacy consent first: agreeing opens the home page, declining closes the app;
 * the login action opens the phone login sheet over the home.
 */
@RunWith(RobolectricTestRunner::class)
class NewBathMosActivityTest {
    private val server = MockWebServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // The launch video's loading animation runs forever: frames are drawn only when the clock moves.
        ShadowChoreographer.setPaused(true)
        server.start()
        System.setProperty(EnvConfigModule.SERVER_SETTING, server.url("/").toString())
        Logger3.init(app, null, null)
        ContextUtil.setApplication(app)
        AppImp(app, "main").run {
            setFinder(DesktopApiProvider(app))
            ContextUtil.setInitializer(this)
        }
        // The main process's IPC service, which the launch starts (a started service is not created by Robolectric).
        Robolectric.buildService(ProcessDataService::class.java).create()
        SpUtils.setCheckPlocy(false)
    }

    /** The activities a test opened: closed after it, so the endless loading animation leaves no frame work behind. */
    private val launched = mutableListOf<org.robolectric.android.controller.ActivityController<NewBathMosActivity>>()

    @After
    fun tearDown() {
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    private fun launchToConsent(): Pair<NewBathMosActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(NewBathMosActivity::class.java).setup().also { launched += it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.policy_title), shadowOf(dialog).title.toString())
        return activity to dialog
    }

    @Test
    fun agreeingOpensTheHomePage() {
        val (activity, dialog) = launchToConsent()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(SpUtils.isCheckPlocy())
        val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        assertEquals(R.id.bath_fragment, host.navController.currentDestination!!.id)
    }

    @Test
    fun decliningClosesTheApp() {
        val (activity, dialog) = launchToConsent()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertFalse(SpUtils.isCheckPlocy())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginActionOpensThePhoneLoginSheet() {
        SpUtils.setCheckPlocy(true)
        val controller = Robolectric.buildActivity(NewBathMosActivity::class.java).setup().also { launched += it }
        controller.newIntent(Intent("com.misadex.ipspace.login.PhoneAuthAction").putExtra("scene", "login"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("PhoneAuthFragment") is PhoneAuthFragment)
    }
}
