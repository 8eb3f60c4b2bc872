package com.misadex.ipspace.wallpaper.engine.element

import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.data.spine.AnimationState
import com.oplus.renderdesign.data.spine.d_2
import com.oplus.renderdesign.element.ElementBuilder
import com.oplus.renderdesign.element.g_2
import logging.Logger3

/**
 * spine元素类
 */
class SpineElement(
    sceneManager: SceneManager,
    src: String,
    x: Float,
    y: Float,
    order: Float,
    defaultAniName: String,
    listener: g_2.c?
) : XElement<g_2>(sceneManager) {

    var imageListener:AnimationListenerAdapter? = null
        private set

    /**
     * No-op defaults let callers override only the callbacks they need.
     */
    open class AnimationListenerAdapter : AnimationState.c {
        override fun start(entry: AnimationState.e_2?) { }

        override fun interrupt(entry: AnimationState.e_2?) { }

        override fun end(name: String?) { }

        override fun dispose(entry: AnimationState.e_2?) { }

        override fun complete(name: String?) { }

        override fun event(
            entry: AnimationState.e_2?,
            spineEvent: d_2?
        ) { }
    }


    init {
        Logger3.Logger2.d("XSpineElement", "load spine=$src")

        // Stays disabled until onInitCompleted runs.
        enabled = false
        resSrc = src
        // Atlas and skeleton share the base path, e.g. src "a/b" loads "a/b.atlas" and "a/b.json".
        baseElement = ElementBuilder.c()
            .h("spine${sceneManager.nextId()}")
            .g("$src.atlas")
            .k("$src.json")
            .j(true)
            .a()
        setPosition(x, y)
        setOrderAndApply(order)

        sceneManager.addElement(this)
        baseElement?.D0(object : g_2.c {
            override fun onInitCompleted() {
                // Order on init: start the default animation, enable, attach any pending listener,
                // scale, then notify the caller.
                baseElement?.w0(defaultAniName)
                enabled = true
                // A listener stored before init is attached here.
                if (imageListener!=null) setImageListener(imageListener!!)
                applyScale()
                listener?.onInitCompleted()
            }
        })
    }

    /**
     * 播放动画
     */
    fun playAnimation(aniName: String, loop: Boolean = true) {
        baseElement?.w0(aniName, loop)
    }


    fun setImageListener(listener: AnimationListenerAdapter) {
        // Before init the listener is only stored, so only the last one set before init is
        // attached.
        if (enabled) { baseElement?.z0(listener) } else { imageListener=listener }
    }

    override fun pause() {
        super.pause()
        baseElement?.K()
    }

    override fun resume() {
        super.resume()
        baseElement?.y0()
    }

    override fun toString(): String = "XSpineElement:${super.toString()}"
}
