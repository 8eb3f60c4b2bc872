package com.wx.desktop.common.receiver

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.config2.EnvConfig
import app.receiver2.register
import com.wx.desktop.common.presenter.UserConfigManager
import com.wx.desktop.core.bean.EventActionBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiverTest {
    private lateinit var app: Application

    class Events {
        val got = ArrayList<EventActionBean>()

        @Subscribe
        fun onEvent(event: EventActionBean) {
            got.add(event)
        }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
    }

    @Test
    fun languageChangeDropsTheWebConfigAndTellsTheHomePage() {
        UserConfigManager.obtain().init("test", app)
        val events = Events().also { EventBus.getDefault().register(it) }
        LanguageChangeReceiver.register(app)

        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()

        val event = events.got.single { it.eventFlag == Intent.ACTION_LOCALE_CHANGED }
        assertEquals(EnvConfig.get().channel, event.jsonData)
        assertEquals(EnvConfig.get().channel, UserConfigManager.obtain().getWebConfig().webUrl)
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun actionReceiverRunsTheHandlerOfEachAction() {
        val seen = ArrayList<String>()
        val receiver = app.register("test") {
            "a.b.ONE" { seen.add(it.action!!) }
            listener = { seen.add("any") }
        }
        app.sendBroadcast(Intent("a.b.ONE"))
        shadowOf(Looper.getMainLooper()).idle()
        receiver.unregister(app)
        app.sendBroadcast(Intent("a.b.ONE"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("a.b.ONE", "any"), seen)
    }
}
