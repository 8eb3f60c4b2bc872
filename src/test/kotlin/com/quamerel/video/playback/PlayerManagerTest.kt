package com.quamerel.video.playback

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Looper
import android.view.Surface
import app.media.crypto.CipherData
import app.media.crypto.MediaUri
import app.media.crypto.SegEncryptedMediaDataSource
import app.video.VideoViewController
import com.misadex.ipspace.AppHost
import com.quamerel.video.view.VideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Video playback through VideoViewController (the controller behind VideoView) and its PlayerManager:
 * the playlist, switching with list loop, and the play/pause/resume/end state machine. Encrypted files are
 * decrypted by the app's own data source; decoding runs on Robolectric's MediaCodec and MediaExtractor
 * shadows, fed with a made-up "video/avc" track.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerManagerTest.AnyTrackExtractor::class])
class PlayerManagerTest {

    /** Robolectric's extractor refuses to unselect a track that is not selected; a device accepts it. */
    @Implements(MediaExtractor::class)
    class AnyTrackExtractor : ShadowMediaExtractor() {
        @Implementation
        override fun unselectTrack(index: Int) {
            try {
                super.unselectTrack(index)
            } catch (_: IllegalStateException) {
            }
        }
    }


    private val context: Context = AppHost.app
    private val controller = VideoViewController(context)
    private val player = controller.playerManager
    private val cipherData = CipherData("0123456789abcdef", "fedcba9876543210")

    @After
    fun tearDown() {
        player.stop("test end")
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    private fun names() = player.getMediaUris()!!.map { it!!.path }

    @Test
    fun playlistEditsKeepTheCurrentItem() {
        var updates = 0
        player.setOnPlayStart { updates++ }
        listOf("a.mp4", "b.mp4", "c.mp4").forEach { controller.loadMedia(MediaUri.ofAsset(it)) }
        assertEquals(0, player.getCurrentIndex())

        // inserting before the current item moves the pointer with it
        player.insertMedia(0, MediaUri.ofAsset("d.mp4"))
        assertEquals(listOf("d.mp4", "a.mp4", "b.mp4", "c.mp4"), names())
        assertEquals("a.mp4", player.getCurrentMedia()!!.getFileName())

        player.moveMedia(1, 3)
        assertEquals(listOf("d.mp4", "b.mp4", "c.mp4", "a.mp4"), names())
        assertEquals(3, player.getCurrentIndex())

        player.removeMediaAt(0)
        player.insertMediaUris(1, listOf(MediaUri.ofAsset("e.mp4"), MediaUri.ofAsset("f.mp4")))
        assertEquals(listOf("b.mp4", "e.mp4", "f.mp4", "c.mp4", "a.mp4"), names())
        assertEquals("a.mp4", player.getCurrentMedia()!!.getFileName())
        assertEquals(7, updates)
    }

    @Test
    fun nextStopsAtTheEndUnlessTheListLoops() {
        controller.loadMedia(MediaUri.ofAsset("a.mp4"))
        controller.loadMedia(MediaUri.ofAsset("b.mp4"))
        player.tryPlayNext()
        idle()
        assertEquals(1, player.getCurrentIndex())
        assertFalse(player.isAutoNextAllowed())

        player.tryPlayNext()
        idle()
        assertEquals(1, player.getCurrentIndex())

        controller.setPlaylistLoop(true) // VideoView.setPlayListLoop
        assertTrue(player.isAutoNextAllowed())
        player.tryPlayNext()
        idle()
        assertEquals(0, player.getCurrentIndex())
        // no surface yet: playback waits for one and stays idle
        assertEquals(PlaybackState.Idle, player.getStatus())
    }

    @Test
    fun playsTheListPausesResumesAndEnds() {
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(1, 1) { input, output -> output.put(input) })
        // both files are decrypted into a MediaDataSource, which the extractor shadow serves the one track for
        val files = listOf(videoFile("one.mp4"), encryptedFile("two.mp4"))

        var firstFrames = 0
        val finished = mutableListOf<Int>()
        controller.setMuted(true)
        controller.setReadyCallback { firstFrames++ }
        player.setOnVideoFinished { finished.add(it) }
        controller.setSurface(Surface(SurfaceTexture(0)))
        files.forEach { controller.loadMedia(it) }
        controller.play()

        waitFor { firstFrames == 1 }
        assertEquals(1, firstFrames)
        assertTrue(player.isPlaying())
        assertEquals(PlaybackState.Playing, player.getStatus())

        controller.pause(true)
        assertFalse(player.isPlaying())
        assertEquals(PlaybackState.Paused, player.getStatus())
        controller.resume()
        waitFor { player.isPlaying() }
        assertEquals(PlaybackState.Playing, player.getStatus())

        // the first file ends, the thread switches to the second one on the same decoder, and after it
        // the list is over
        waitFor { player.getStatus() == PlaybackState.Idle }
        assertEquals(PlaybackState.Idle, player.getStatus())
        assertEquals(1, player.getCurrentIndex())
        assertEquals(1, finished.last())
        waitFor { !player.isPlaying() }
        assertFalse(player.isPlaying())
    }

    @Test
    fun aViewPausedForASwipeResumesItsPlayback() {
        val view = VideoView(context)
        val viewPlayer = (VideoView::class.java.getDeclaredField("videoViewController").apply { isAccessible = true }
            .get(view) as VideoViewController).playerManager
        viewPlayer.surface = Surface(SurfaceTexture(0))
        view.playAsset("a.mp4")
        // the role detail swiper pauses the view while the user swipes and resumes it when the swipe ends
        view.onPause()
        view.resumePlayback()
        idle()
        assertEquals(PlaybackState.Playing, viewPlayer.getStatus())
    }

    /** An encrypted file whose decrypted data source the extractor shadow serves a 2 s "video/avc" track of 60 frames for. */
    private fun videoFile(name: String): MediaUri {
        val format = MediaFormat.createVideoFormat("video/avc", 320, 240).apply {
            setLong(MediaFormat.KEY_DURATION, 2_000_000L)
            setInteger(MediaFormat.KEY_FRAME_RATE, 50)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("MediaDataSource"), format, ByteArray(60) { it.toByte() })
        return encryptedFile(name)
    }

    private fun cipher() = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec(cipherData.key.toByteArray(), "AES"), IvParameterSpec(cipherData.iv.toByteArray()))
    }

    /** An encrypted file in the app's files, as the app plays it. */
    private fun encryptedFile(name: String): MediaUri =
        MediaUri.Factory.fromPath(File(context.filesDir, name).apply { writeBytes(cipher().doFinal(ByteArray(64))) }.absolutePath, cipherData)

    @Test
    fun playRightAfterStopStartsAgain() {
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(1, 1) { input, output -> output.put(input) })
        val firstFrames = AtomicInteger()
        controller.setMuted(true)
        controller.setLooping(true) // VideoView.setSingleMediaLoop: the clip runs until it is stopped
        controller.setReadyCallback { firstFrames.incrementAndGet() }
        controller.setSurface(Surface(SurfaceTexture(0)))
        controller.loadMedia(videoFile("again.mp4"))
        controller.play()
        waitFor { firstFrames.get() == 1 }
        assertEquals(1, firstFrames.get())

        // play() comes while the stopped video thread is still winding down
        controller.stop("replay")
        controller.play()
        waitFor { firstFrames.get() == 2 }
        assertEquals(2, firstFrames.get())
        assertTrue(player.isPlaying())
    }

    @Test
    fun soundPlaysOnceTheFirstFrameIsShown() {
        val uri = videoFile("sound.mp4")
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource("MediaDataSource"), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), ByteArray(40)
        )
        val frames = AtomicInteger()
        val sound = AtomicInteger()
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(1, 1) { input, output ->
            // the first frame comes after the first sound sample, so the sound is already waiting for it
            if (frames.getAndIncrement() == 0) {
                repeat(500) { if (sound.get() == 0) Thread.sleep(10) }
                Thread.sleep(100)
            }
            output.put(input)
        })
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(2, 2) { input, output ->
            sound.incrementAndGet()
            output.put(input)
        })
        controller.setSurface(Surface(SurfaceTexture(0)))
        controller.loadMedia(uri)
        controller.play()
        waitFor { sound.get() >= 20 }
        assertTrue("${sound.get()} of 20 sound samples decoded", sound.get() >= 20)
    }

    @Test
    fun aSegmentEncryptedFileIsReadUpToItsEnd() {
        // the segment-encrypted form: header, then each 100-byte segment encrypted on its own
        val cipher = cipher()
        val plain = ByteArray(250) { it.toByte() }
        val chunks = (0 until 250 step 100).map { cipher.doFinal(plain, it, minOf(100, 250 - it)) }
        val out = java.io.ByteArrayOutputStream()
        java.io.DataOutputStream(out).apply {
            writeInt(24035); writeInt(0); writeLong(250); write(ByteArray(32) { '0'.code.toByte() })
            writeInt(100); writeInt(chunks.size); writeInt(20 * chunks.size)
            var address = 0L
            chunks.forEachIndexed { i, chunk -> writeLong(i * 100L); writeLong(address); writeInt(chunk.size); address += chunk.size }
            writeLong(address)
            chunks.forEach { write(it) }
        }
        val file = File(context.filesDir, "seg.mp4").apply { writeBytes(out.toByteArray()) }

        val source = SegEncryptedMediaDataSource(file.absolutePath, cipherData.key, cipherData.iv)
        val buffer = ByteArray(300)
        // a read past the end gives the bytes left, at the asked offset, then the end of the stream
        assertEquals(100, source.readAt(150, buffer, 10, 200))
        assertEquals(plain.copyOfRange(150, 250).toList(), buffer.copyOfRange(10, 110).toList())
        assertEquals(-1, source.readAt(250, buffer, 0, 10))
        source.close()
    }

    @Test
    fun aMissingFileEndsInErrorAndReachesTheErrorListener() {
        val errors = mutableListOf<Throwable>()
        controller.setErrorListener { errors.add(it) }
        controller.setSurface(Surface(SurfaceTexture(0)))
        controller.loadMedia(MediaUri.Factory.fromPath(File(context.filesDir, "missing.mp4").absolutePath))
        controller.play()
        waitFor { errors.isNotEmpty() }
        assertTrue(errors.first() is java.io.FileNotFoundException)
        assertTrue(player.getStatus() is PlaybackState.Error)
        assertFalse(player.isPlaying())
    }
}
