/*
 * Loads a Spine skeleton, named by a base path, as a scene element and drives its animations.
 * Until the library reports that initialisation is complete, the element stays disabled. On
 * completion it plays the default animation, enables itself, attaches any animation listener that
 * was queued earlier, applies scale and notifies the caller's listener. The nested adapter lets
 * subclasses handle end and complete by animation name alone.
 */
package com.misadex.ipspace.wallpaper.engine.element

import com.misadex.ipspace.wallpaper.SceneManager
import com.esotericsoftware.spine.AnimationState
import com.esotericsoftware.spine.Event
import com.oplus.renderdesign.element.ElementBuilder
import com.oplus.renderdesign.element.SpineElement
import logging.Logger3

/**
 * spine元素类
 */
class XSpineElement(
    sceneManager: SceneManager,
    src: String,
    x: Float,
    y: Float,
    order: Float,
    defaultAniName: String,
    listener: SpineElement.OnInitCompletedListener?
) : XElement<SpineElement>(sceneManager) {

    var imageListener:AnimationListenerAdapter? = null
        private set

    /**
     * Every callback is a no-op by default, so callers override only the name-based end or
     * complete.
     */
    open class AnimationListenerAdapter : AnimationState.AnimationStateListener {
        override fun start(entry: AnimationState.TrackEntry?) { }

        override fun interrupt(entry: AnimationState.TrackEntry?) { }

        /**
         * end passes null when the entry or its animation is missing, whereas complete substitutes
         * an empty string.
         */
        override fun end(entry: AnimationState.TrackEntry?) = end(entry?.animation?.name)

        open fun end(name: String?) { }

        override fun dispose(entry: AnimationState.TrackEntry?) { }

        override fun complete(entry: AnimationState.TrackEntry?) = complete(entry?.animation?.name ?: "")

        open fun complete(name: String) { }

        override fun event(
            entry: AnimationState.TrackEntry?,
            spineEvent: Event?
        ) { }
    }


    init {
        Logger3.Logger2.d("XSpineElement", "load spine=$src")

        isEnabled = false
        resSrc = src
        // The atlas and skeleton files come from the one base path, so src "cat" uses "cat.atlas"
        // as the tag and "cat.json" as the name.
        baseElement = ElementBuilder.ImageElementBuilder()
            .withElementId("spine${sceneManager.nextId()}")
            .withTag("$src.atlas")
            .withName("$src.json")
            .withRepeatable(true)
            .build()
        setPosition(x, y)
        setOrderAndApply(order)

        sceneManager.addElement(this)
        baseElement?.setOnInitCompletedListener(object : SpineElement.OnInitCompletedListener {
            override fun onInitCompleted() {
                baseElement?.playAnimation(defaultAniName)
                isEnabled = true
                if (imageListener!=null) setImageListener(imageListener!!)
                // Scale is applied only after initialisation, unlike the other element types,
                // which apply it during construction.
                applyScale()
                listener?.onInitCompleted()
            }
        })
    }

    /**
     * 播放动画
     */
    fun playAnimation(aniName: String, loop: Boolean = true) {
        baseElement?.playAnimation(aniName, loop)
    }


    fun setImageListener(listener: AnimationListenerAdapter) {
        // Before initialisation the listener is only stored and attached on completion. After that
        // it is attached directly, without updating imageListener.
        if (isEnabled) { baseElement?.setAnimationListener(listener) } else { imageListener=listener }
    }

    override fun pause() {
        super.pause()
        // Pausing resets the Spine element, and resume calls its resume.
        baseElement?.onReset()
    }

    override fun resume() {
        super.resume()
        baseElement?.resume()
    }

    override fun toString(): String = "XSpineElement:${super.toString()}"
}
