// Stands in for the device's GL (its GPU behind GLSurfaceView): EGL is native code that Robolectric lacks.
// Registered for all tests and the start in src/test/resources/robolectric.properties (shadows=).
package com.misadex.ipspace

import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * The host's part: the phone's GPU behind GLSurfaceView. Its GL thread calls the renderer and runs the queued
 * events, about 60 frames a second; the GLES calls draw nothing.
 */
@Implements(GLSurfaceView::class)
class HostGpu : ShadowSurfaceView() {
    private var renderer: GLSurfaceView.Renderer? = null
    private val events = LinkedBlockingQueue<Runnable>()
    @Volatile private var size: Pair<Int, Int>? = null
    @Volatile private var paused = false
    @Volatile private var running = false

    @Implementation
    fun setRenderer(renderer: GLSurfaceView.Renderer) { this.renderer = renderer }

    @Implementation
    fun queueEvent(r: Runnable) { events.add(r) }

    @Implementation
    fun surfaceCreated(holder: SurfaceHolder) {
        running = true
        val app = RuntimeEnvironment.getApplication() // the process: it ends with the test
        thread(isDaemon = true, name = "GLThread") {
            renderer!!.onSurfaceCreated(null, null)
            var drawn: Pair<Int, Int>? = null
            while (running && app === RuntimeEnvironment.getApplication()) {
                while (true) events.poll()?.run() ?: break
                val s = size
                if (s != null && s != drawn) renderer!!.onSurfaceChanged(null, s.first, s.second).also { drawn = s }
                if (s != null && !paused) renderer!!.onDrawFrame(null)
                Thread.sleep(16)
            }
        }
    }

    @Implementation
    fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) { size = w to h }

    @Implementation
    fun surfaceDestroyed(holder: SurfaceHolder) { running = false }

    @Implementation
    fun onPause() { paused = true }

    @Implementation
    fun onResume() { paused = false }

    @Implementation
    protected fun onDetachedFromWindow() { running = false }
}
