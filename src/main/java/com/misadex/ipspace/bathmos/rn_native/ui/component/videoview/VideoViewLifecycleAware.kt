package com.misadex.ipspace.bathmos.rn_native.ui.component.videoview

import android.content.Context
import android.view.SurfaceHolder
import com.quamerel.video.view.VideoView

/**
 * A VideoView that tells its owner when it enters or leaves the window and when its surface was
 * rebuilt after being destroyed (the owner then plays its current video again).
 */
class VideoViewLifecycleAware(context: Context) : VideoView(context) {
    private var onAttachToWindow: (() -> Unit)? = null
    private var onDetachedFromWindow: (() -> Unit)? = null
    private var onUpdateSurface: (() -> Unit)? = null

    fun setOnAttachToWindowCallback(callback: (() -> Unit)?) {
        onAttachToWindow = callback
    }

    fun setOnDetachedFromWindowCallback(callback: (() -> Unit)?) {
        onDetachedFromWindow = callback
    }

    fun setOnUpdateSurface(callback: (() -> Unit)?) {
        onUpdateSurface = callback
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachToWindow?.invoke()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetachedFromWindow?.invoke()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Read before super clears it: a surface created after a destroyed one is a rebuild.
        val rebuilt = surfaceDestroyed
        super.surfaceCreated(holder)
        if (rebuilt) onUpdateSurface?.invoke()
    }
}
