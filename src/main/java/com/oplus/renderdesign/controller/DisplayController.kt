/*
 * Renders an ElementModel with OpenGL ES 3 into a SurfaceHolder supplied from outside by driving a
 * private GLSurfaceView subclass through the surface callbacks it receives. Until onSurfaceCreated
 * has built that view, every GL-bound call here is silently skipped through null-safe access. As
 * an ElementListener it defers work: removals during pause and additions after renderer
 * initialization go into locked lists, and updates are enqueued with a refresh flag. When onStop
 * runs, those lists are drained, animators are advanced and pending element updates are flushed.
 * Animators are added and removed only through events queued on the GL thread.
 */
package com.oplus.renderdesign.controller

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.SurfaceHolder
import app.callback.InteractiveRenderer
import app.callback.LifecycleListener
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.data.model.ElementModel
import com.oplus.renderdesign.element.BaseElement
import com.oplus.renderdesign.element.ElementListener
import logging.Logger
import kotlin.math.min

class DisplayController(private val elementModel: ElementModel, private val context: Context) :
    LifecycleListener, ElementListener {

    /**
     * Set by pause and cleared by resume; decides whether a removed element is disposed through a
     * GL-thread event or held until onStop.
     */
    private var paused: Boolean = false

    /**
     * Stays null until onSurfaceCreated receives its first holder.
     */
    private var glSurfaceView: RenderSurfaceView? = null

    private var renderer: InteractiveRenderer? = null

    /**
     * Width and height start at 0, so the first onSurfaceChanged with a nonzero size always passes
     * the duplicate check.
     */
    private var width: Int = 0

    private var height: Int = 0

    /**
     * Guarded by its own monitor because it is mutated in queued GL events but also iterated from
     * whatever thread calls pause or resume.
     */
    private val animators = ArrayList<BaseAnimator>()

    private var surfaceHolder: SurfaceHolder? = null

    /**
     * Read and written only under synchronized(this), pairing each enqueue with the flush in
     * onStop.
     */
    private var pendingRefresh: Boolean = false

    private val pendingAddElement by lazy { ArrayList<BaseElement>() }

    private val pendingRemoveElementList by lazy { ArrayList<BaseElement>() }

    /**
     * These getters alias the lazy lists, and each list is also the lock that guards it.
     */
    private val pendingRemoveElements: ArrayList<BaseElement> get() = pendingRemoveElementList

    private val pendingAddElements: ArrayList<BaseElement> get() = pendingAddElement

    init {
        // The listener is registered during construction, so element events can arrive before any
        // surface exists.
        elementModel.addElementChangeListener(this)
    }

    /**
     * 更新渲染动画
     * @return 距下次更新的最短延迟时间
     * */
    private fun updateAnimators(): Long {
        // Stays Long.MAX_VALUE when there are no animators.
        var delayTime = Long.MAX_VALUE
        synchronized(animators) {
            val currentTime = System.currentTimeMillis()
            animators.forEach {
                if (it.needUpdate()) {
                    it.updateTime(currentTime)
                }
                // Every animator contributes a delay, even one that was not updated; for delays of
                // 16 and 40 the result is 16.
                delayTime = min(it.delayTime(currentTime), delayTime)
            }
        }
        return delayTime
    }

    private fun initGlView() {
        val holder = surfaceHolder
        if (holder != null) {
            val glView = RenderSurfaceView(context, null)
            renderer = InteractiveRenderer(glView.context, elementModel, this)
            glView.setHolder(holder)
            glView.setEGLContextClientVersion(3)
            // Requests that the EGL context be kept across onPause.
            glView.preserveEGLContextOnPause = true
            glView.setRenderer(renderer)
            glSurfaceView = glView
        }
    }

    override fun onElementRemoved(element: BaseElement) {
        // The element exits and updates at once, while its disposal is either queued or deferred.
        element.onExit()
        element.update()
        if (paused) {
            Logger.d("DisplayController", "onElementRemove: add to pendingRemoveElementList $element")
            synchronized(pendingRemoveElements) {
                pendingRemoveElements.add(element)
            }
        } else {
            Logger.d("DisplayController", "onElementRemove: not paused queueEvent dispose")
            glSurfaceView?.queueEvent {
                element.dispose()
            }
        }
    }

    override fun onElementAdded(element: BaseElement) {
        element.elementListener = this
        // Only additions made after the renderer is initialized are queued for prepareElement.
        if (renderer?.isInitialized() == true) {
            synchronized(pendingAddElements) {
                Logger.d("DisplayController", "padding element")
                pendingAddElements.add(element)
            }
        }
    }

    override fun onStop() {
        // The emptiness test is an unlocked shortcut; the drain itself runs under the list's lock.
        if (pendingAddElements.isNotEmpty()) {
            Logger.d("DisplayController", "handle padding element")
            synchronized(pendingAddElements) {
                pendingAddElements.forEach {
                    renderer?.prepareElement(it)
                }
                pendingAddElements.clear()
            }
        }
        if (pendingRemoveElements.isNotEmpty()) {
            Logger.d("DisplayController", "dispose pending remove element")
            synchronized(pendingRemoveElements) {
                pendingRemoveElements.forEach {
                    it.dispose()
                }
                pendingRemoveElements.clear()
            }
        }
        // The shortest delay is discarded here.
        updateAnimators()
        synchronized(this) {
            if (pendingRefresh) {
                elementModel.elements.flushPending()
                pendingRefresh = false
            }
        }
    }

    /**
     * Enqueuing and setting the flag share a lock with the flush in onStop, so an update cannot
     * slip between flushPending and clearing the flag.
     */
    override fun onElementUpdated(element: BaseElement) {
        synchronized(this) {
            elementModel.elements.enqueue(element)
            pendingRefresh = true
        }
    }

    override fun onReady() {
    }

    /**
     * 添加渲染动画
     * @param animator 渲染动画
     * */
    fun addAnimator(animator: BaseAnimator) {
        // The animator joins the list only when the GL thread runs this event; without a view it
        // is dropped.
        glSurfaceView?.queueEvent {
            addAnimatorOnGlThread(this, animator)
        }
    }

    fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        // A repeated size returns early, so neither the view nor the model is told about it.
        if (this.width == width && this.height == height) {
            return
        }
        this.width = width
        this.height = height
        // Throws if the holder is null once the view exists.
        glSurfaceView?.surfaceChanged(holder!!, format, width, height)
        glSurfaceView?.queueEvent {
            resizeModelOnGlThread(this, width, height)
        }
    }

    fun onSurfaceCreated(surfaceHolder: SurfaceHolder) {
        val holder = this.surfaceHolder
        // The first holder builds the view; a later holder tears down the old surface before
        // attaching the new one to the same view.
        if (holder == null) {
            this.surfaceHolder = surfaceHolder
            initGlView()
            glSurfaceView?.surfaceCreated(surfaceHolder)
        } else {
            glSurfaceView?.surfaceDestroyed(holder)
            this.surfaceHolder = surfaceHolder
            glSurfaceView?.setHolder(surfaceHolder)
            glSurfaceView?.surfaceCreated(surfaceHolder)
        }
    }

    fun onSurfaceDestroyed(holder: SurfaceHolder?) {
        pause()
        elementModel.releaseMainResources()
        // Model disposal is queued before surfaceDestroyed and detach; detach also disposes the
        // renderer.
        glSurfaceView?.queueEvent {
            disposeModelOnGlThread(this)
        }
        glSurfaceView?.surfaceDestroyed(holder!!)
        glSurfaceView?.detach()
    }

    fun pause() {
        Logger.d("DisplayController", "pause")
        synchronized(elementModel.elements) {
            elementModel.elements.forEach {
                it?.onReset()
            }
        }
        synchronized(animators) {
            animators.forEach {
                it.pause()
            }
        }
        // Elements and animators are paused before the flag is set and the GL thread is paused.
        paused = true
        glSurfaceView?.onPause()
    }

    /**
     * 移除渲染动画
     * @param animator 渲染动画
     * */
    fun removeAnimator(animator: BaseAnimator) {
        glSurfaceView?.queueEvent {
            removeAnimatorOnGlThread(this, animator)
        }
    }

    fun resume() {
        Logger.d("DisplayController", "resume")
        // The reverse of pause: the GL thread resumes first, and then the flag, elements and
        // animators follow.
        glSurfaceView?.onResume()
        paused = false
        synchronized(elementModel.elements) {
            elementModel.elements.forEach {
                it?.onEnter()
            }
        }
        synchronized(animators) {
            animators.forEach {
                it.resume()
            }
        }
    }

    private inner class RenderSurfaceView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs) {

        private var surfaceHolder: SurfaceHolder? = null

        fun detach() {
            onDetachedFromWindow()
        }

        fun setHolder(holder: SurfaceHolder) {
            this.surfaceHolder = holder
        }

        /**
         * Returning the injected holder makes GLSurfaceView render into the external surface
         * instead of its own.
         */
        override fun getHolder(): SurfaceHolder {
            return surfaceHolder ?: super.getHolder()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            renderer?.dispose()
        }

        override fun onPause() {
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
        }
    }

    companion object {

        /**
         * The companion helpers take the controller explicitly and are called only from lambdas
         * queued on the GL thread.
         */
        private fun addAnimatorOnGlThread(element: DisplayController, animator: BaseAnimator) {
            synchronized(element.animators) {
                element.animators.add(animator)
            }
        }

        private fun removeAnimatorOnGlThread(element: DisplayController, animator: BaseAnimator) {
            synchronized(element.animators) {
                element.animators.remove(animator)
            }
        }

        private fun resizeModelOnGlThread(element: DisplayController, width: Int, height: Int) {
            element.elementModel.updateSize(width, height)
        }

        private fun disposeModelOnGlThread(element: DisplayController) {
            element.elementModel.dispose()
        }
    }
}
