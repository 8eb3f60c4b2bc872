/*
 * Plays an animation composition read from a JSON stream and sends its drawing into a Surface, so
 * the frames land in a texture rather than on screen. Loading is asynchronous: the factory's
 * listener switches to the main thread, sets the composition and raises prepared, and onDraw
 * paints nothing before that. When onFrameAvailable flags a new frame, getTexture latches it into
 * the texture once.
 */
package com.oplus.renderdesign.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.os.Build
import android.view.Surface

import com.oplus.anim.EffectiveAnimationComposition
import com.oplus.anim.EffectiveAnimationView
import com.oplus.anim.EffectiveCompositionFactory
import com.oplus.renderdesign.RenderException
import com.sdk.effectfundation.gl.utils.Disposable

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import logging.Logger3

class LottieTextureView(context: Context) : EffectiveAnimationView(context), Disposable,
    SurfaceTexture.OnFrameAvailableListener {
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    /**
     * Stays false until a non-null composition has been set on the main thread.
     */
    var prepared = false
    /**
     * Set by onFrameAvailable and cleared by getTexture, which may run on different threads.
     */
    @Volatile
    var finishDrawOneFrame = false
    private var texture: Int = -1

    private fun onCompositionLoaded(
        view: LottieTextureView,
        composition: EffectiveAnimationComposition?
    ) {
        Logger3.d(TAG, "Load lottie composition, is null ? ${composition == null}")
        // A null composition is only logged, so prepared stays false and onDraw keeps returning
        // early.
        if (composition != null) {
            GlobalScope.launch(Dispatchers.Main) {
                view.setComposition(composition)
                view.prepared = true
            }
        }
    }

    private fun setComposition(stream: InputStream) {
        val task = EffectiveCompositionFactory.fromJsonInputStream(stream, null)
        // If the factory returns null, no listener is attached and the load ends without a log
        // entry.
        if (task != null) {
            task.addListener {
                onCompositionLoaded(this, it)
            }
            task.addFailureListener {
                onCompositionError(it)
            }
        }
    }

    private fun onCompositionError(e: Throwable) {
        Logger3.e(TAG, "Error loading composition: $e")
    }

    companion object {
        private const val TAG = "LottieView"
    }

    override fun dispose() {
        val textures = intArrayOf(texture)
        GLES20.glDeleteTextures(1, textures, 0)
        surfaceTexture?.release()
        surface?.release()
    }

    @Throws(IOException::class)
    fun setCompositionFromAssets(path: String) {
        val stream = context.assets.open(path)
        setComposition(stream)
    }

    @Throws(RenderException::class, FileNotFoundException::class)
    fun setCompositionFromFile(path: String) {
        val file = File(path)
        if (!file.exists()) {
            // A missing path raises RenderException before any stream is opened.
            throw RenderException("Lottie file $path not find")
        }
        setComposition(FileInputStream(file))
    }

    override fun onDraw(canvas: Canvas?) {
        if (!prepared) {
            return
        }
        surface?.let {
            // lockHardwareCanvas exists from API 23; older versions get a software canvas, where
            // the null dirty rect covers the whole surface.
            val surfaceCanvas = if (Build.VERSION.SDK_INT >= 23) {
                it.lockHardwareCanvas()
            } else {
                it.lockCanvas(null)
            }
            // The parent draws the current animation frame into the surface canvas; the canvas
            // passed to onDraw is not drawn on.
            super.onDraw(surfaceCanvas)
            it.unlockCanvasAndPost(surfaceCanvas)
        }
    }

    fun getTexture(): Int {
        // Latch the pending frame into the texture before handing it out
        if (finishDrawOneFrame) {
            finishDrawOneFrame = false
            // updateTexImage has to run on the thread whose GL context owns the texture, so
            // getTexture belongs on the render thread.
            surfaceTexture?.updateTexImage()
        }
        return texture
    }

    override fun onFrameAvailable(st: SurfaceTexture?) {
        finishDrawOneFrame = true
    }
}
