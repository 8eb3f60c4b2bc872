package com.wx.desktop.bathmos.ui

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.wx.desktop.bathmos.R
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.AppImp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** The full-screen preview plays a role's phone-call clip, offers replay at its end, and "preview on desktop" returns to the caller. */
@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest {

    @Test
    fun playsClipThenOffersReplayAndDesktopPreview() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ContextUtil.setApplication(app)
        AppImp(app, "main").run {
            setFinder(object : app.config2.EnvConfigFinder { override fun getProvider(name: String) = if (name == "/env/envConfigModule") envconfig.EnvConfigModule() else null })
            ContextUtil.setInitializer(this)
        }
        val clip = File(app.getExternalFilesDir(null), "7/phonecall/hello.mp4")
        clip.parentFile!!.mkdirs()
        clip.writeBytes(ByteArray(16))
        // Robolectric's player has no decoder: it is told the clip lasts one second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))

        val intent = VideoPreviewActivity.createIntent(app, 1, "phonecall@hello.mp4", 7, false)
        val activity = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        val surface = activity.findViewById<SurfaceView>(R.id.surface_view)!!
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }

        // The clip is opened on a worker thread; it starts playing, then ends after its second.
        val replay = activity.findViewById<View>(R.id.replay_btn)!!
        val deadline = System.currentTimeMillis() + 10_000
        while (replay.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        }
        assertEquals(View.VISIBLE, replay.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.desktop_preview_btn)!!.visibility)

        activity.findViewById<View>(R.id.desktop_preview_btn)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("IS_TO_DESKTOP", false))
    }
}
