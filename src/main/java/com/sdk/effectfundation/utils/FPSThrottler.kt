/*
 * Paces a GLSurfaceView kept in RENDERMODE_WHEN_DIRTY: it posts itself to Choreographer on every
 * vsync and calls requestRender only once a frame interval has passed since the last scheduled
 * slot. resume attaches the view and starts the callback loop, and pause restores continuous
 * rendering and stops it; both must run on the main thread. The renderer brackets each frame with
 * beginFrame and endFrame, and endFrame passes the target rate that sets the interval. When
 * continuous rendering is off, a vsync renders only if requestRendering(Boolean) has set a
 * one-shot request.
 */
package com.sdk.effectfundation.utils

import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.Choreographer
import com.sdk.effectfundation.math.MathUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * fps throlling.
 */
class FPSThrottler : Choreographer.FrameCallback {

    companion object {
        private const val TAG = "FPSThrottler"

        private const val NANOS_PER_SECOND: Long = 1000000000
        /**
         * Marks that no vsync has been seen since resume.
         */
        private const val INVALIDATE_LONG = -1L

        const val HIGH_FPS = 60
        const val MED_FPS = 30
        const val LOW_FPS = 18
        const val LOWER_FPS = 14
        const val LOWEST_FPS = 4
        const val MIN_FPS = 1

        const val POWER_SAVE_FPS = 5 // power save
    }

    private var mGLSurfaceView: GLSurfaceView? = null

    private var mIsPowerSaveMode = false

    private var mFps = HIGH_FPS

    /**
     * Written from endFrame and resume, read in doFrame; the start value is 1e9 / 60 = 16,666,666
     * ns.
     */
    @Volatile
    private var mFrameTimeNanos = (NANOS_PER_SECOND / mFps)

    private val mContinuousRendering = AtomicBoolean(true)

    private val mIsDrawing = AtomicBoolean(false)

    private val mRequestRender = AtomicBoolean(false)

    /**
     * Advanced by whole intervals rather than set to the vsync time, so a late vsync does not
     * shift later slots.
     */
    private var mLastFrameTimeNanos = INVALIDATE_LONG

    private fun isMainThread(): Boolean {
        return Looper.getMainLooper().getThread() == Thread.currentThread()
    }

    private fun requestRendering() {
        mGLSurfaceView?.let {
            it.requestRender()
        }
    }

    private fun updateFrameTime() {
        // Outside continuous mode the 60 fps interval is used, so requested frames are paced at
        // that rate.
        val fps = if (mContinuousRendering.get()) mFps else HIGH_FPS
        if (Debugger.isDevelopMode()) Debugger.d("FPSThrottler:: updateFrameTime: $fps")
        mFrameTimeNanos = (NANOS_PER_SECOND / fps)
    }

    fun beginFrame() {
        mIsDrawing.set(true)
    }

    fun destroy() {
        pause()
    }

    override fun doFrame(frameTimeNanos: Long) {
        if (mLastFrameTimeNanos == INVALIDATE_LONG) {
            mLastFrameTimeNanos = frameTimeNanos
            requestRendering()
        } else if (!mIsDrawing.get()){
            // At 30 fps the interval is 33,333,333 ns, so with 60 Hz vsync about every second
            // callback passes this check.
            if (frameTimeNanos - mLastFrameTimeNanos >= mFrameTimeNanos) {
                if (mContinuousRendering.get() || mRequestRender.get()) {
                    requestRendering()
                    mRequestRender.compareAndSet(true, false)
                }
                mLastFrameTimeNanos += mFrameTimeNanos
            }
        }
        // Reposted every time; only removeFrameCallback in pause or resume ends the loop.
        Choreographer.getInstance().postFrameCallback(this)
    }

    fun endFrame(targetFps: Int) {
        var fps = targetFps
        if (mIsPowerSaveMode) {
            // Power save halves the rate before clamping, so a target of 30 becomes 15.
            fps /= 2
        }
        if (mFps != fps) {
            mFps = MathUtils.clamp(fps, MIN_FPS, HIGH_FPS)
            updateFrameTime()
        }
        mIsDrawing.set(false)
    }

    fun pause() {
        if (Debugger.isDevelopMode()) Debugger.d("FPSThrottler::pause")
        if (!isMainThread()) {
            throw RuntimeException("FPSThrottler.pause(). Must run in UIThread.")
        }
        mGLSurfaceView?.let {
            it.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            mGLSurfaceView = null
        }
        Choreographer.getInstance().removeFrameCallback(this)
        requestRendering()
    }

    fun resume(view: GLSurfaceView?) {
        if (Debugger.isDevelopMode()) Debugger.d("FPSThrottler:: resume")
        if (!isMainThread()) {
            throw RuntimeException("FPSThrottler.resume(). Must run in UIThread.")
        }
        mGLSurfaceView = view
        mGLSurfaceView?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        mRequestRender.set(false)
        mIsDrawing.set(false)
        updateFrameTime()
        // Removing first keeps a repeated resume from posting a second callback.
        Choreographer.getInstance().removeFrameCallback(this)
        mLastFrameTimeNanos = INVALIDATE_LONG
        Choreographer.getInstance().postFrameCallback(this)
    }


    fun setContinuousRendering(isContinuous: Boolean) {
        if (Debugger.isDevelopMode()) Debugger.d("FPSThrottler:: setContinuousRendering: $isContinuous")
        mContinuousRendering.set(isContinuous)
    }

    fun setPowerSaveMode(powerSave: Boolean) {
        mIsPowerSaveMode = powerSave
    }

    fun requestRendering(render: Boolean) {
        if (!mContinuousRendering.get()) {
            mRequestRender.set(true)
        }
        if (render) {
            requestRendering()
        }
    }
}
