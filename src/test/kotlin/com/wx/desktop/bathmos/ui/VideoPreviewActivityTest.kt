/*
 * Launches VideoPreviewActivity through AppHost against a HomeServer and plays each clip to its
 * end. The server answers only user/querySecKey, and ShadowMediaPlayer makes every clip last one
 * second. playToEnd opens the preview, creates its surface by hand and waits for the replay
 * button. The tests then check how many clips were opened, which buttons show, and the result the
 * activity returns.
 */
package com.wx.desktop.bathmos.ui

import android.app.Activity
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import com.misadex.ipspace.AppHost
import com.wx.desktop.bathmos.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The full-screen preview plays a role's clip (a phone-call clip as it is, a wallpaper video decrypted
 * with the role's key from the server), offers replay at its end, and "preview on desktop" returns to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest {
    /**
     * A 16-character key, so AES-128; the server hands it out and the wallpaper test encrypts with
     * it.
     */
    private val key = "k7Hq2Lm9Xw4Rt8Zp"
    /**
     * A 16-character IV, matching the AES block size.
     */
    private val iv = "Vb3Nc6Ys1Qe5Ua0J"
    /**
     * Any other call gets null from the answer, which the server turns into a 404.
     */
    private val server = HomeServer { call, _ -> if (call == "user/querySecKey") JSONObject().put("secKey", key).put("iv", iv) else null }
    private val app get() = AppHost.app

    @Before
    fun setUp() {
        // Must run before any launch, since start points the app's server setting at the local
        // server.
        server.start()
        // Robolectric's player has no decoder: every clip lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The 7 passed to createIntent matches the 7/ directory the tests write their clips under.
     */
    private fun playToEnd(videoFileNames: String): VideoPreviewActivity {
        val intent = VideoPreviewActivity.createIntent(app, 1, videoFileNames, 7, false)
        val activity = AppHost.launch(VideoPreviewActivity::class.java, intent).get()
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.surface_view)!!).fakeSurfaceHolder
        // The fake holder does not report surface creation on its own, so each registered callback
        // is called here.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // The clip is opened on a worker thread; it starts playing, then ends after its second.
        val replay = activity.findViewById<View>(R.id.replay_btn)!!
        // The wait has a ten-second limit.
        val deadline = System.currentTimeMillis() + 10_000
        // Stops early if the activity finishes. Each round sleeps 20 ms of real time for the
        // worker thread and advances the main looper by 200 ms, so the one-second clip can end.
        while (replay.visibility != View.VISIBLE && !activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        }
        // Fails if the loop timed out or the activity finished without showing replay.
        assertEquals(View.VISIBLE, replay.visibility)
        return activity
    }

    @Test
    fun playsClipThenOffersReplayAndDesktopPreview() {
        val clip = File(app.getExternalFilesDir(null), "7/phonecall/hello.mp4")
        clip.parentFile!!.mkdirs()
        // Sixteen zero bytes are enough, because the media info provider fixes the duration, not
        // the file.
        clip.writeBytes(ByteArray(16))

        val activity = playToEnd("phonecall@hello.mp4")
        // The desktop preview button is hidden for a phone-call clip.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.desktop_preview_btn)!!.visibility)

        activity.findViewById<View>(R.id.desktop_preview_btn)!!.performClick()
        // The click still ends the activity with RESULT_OK and IS_TO_DESKTOP set to true.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("IS_TO_DESKTOP", false))
    }

    @Test
    fun aListThatNamesAClipTwicePlaysToItsLastEntry() {
        for (name in listOf("hello.mp4", "bye.mp4")) {
            File(app.getExternalFilesDir(null), "7/phonecall/$name").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(16))
        }
        var opened = 0
        // Replaces the provider from setUp so that every clip opened is counted.
        ShadowMediaPlayer.setMediaInfoProvider { opened++; ShadowMediaPlayer.MediaInfo(1000, 0) }

        playToEnd("phonecall@hello.mp4,phonecall@bye.mp4,phonecall@hello.mp4")
        // Three entries give three openings, so the repeated hello.mp4 is opened again rather than
        // skipped.
        assertEquals(3, opened)
    }

    @Test
    fun wallpaperVideoIsDecryptedWithTheRoleKey() {
        val video = File(app.getExternalFilesDir(null), "7/wallpaper/video/idle.mp4")
        video.parentFile!!.mkdirs()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        // 1000 bytes encrypted with PKCS5 padding become 1008 bytes on disk.
        video.writeBytes(cipher.doFinal(ByteArray(1000) { it.toByte() }))

        // the preview is opened from the home, after consent (the server refuses the key before it)
        AppHost.launch(NewBathMosActivity::class.java)
        // Consent comes before the preview is opened.
        AppHost.agreeConsent()
        val activity = playToEnd("idle.mp4")

        activity.findViewById<View>(R.id.close_preview_btn)!!.performClick()
        assertTrue(activity.isFinishing)
        // The default passed is true, so false shows the close button set the extra to false
        // explicitly.
        assertEquals(false, shadowOf(activity).resultIntent.getBooleanExtra("IS_TO_DESKTOP", true))
    }
}
