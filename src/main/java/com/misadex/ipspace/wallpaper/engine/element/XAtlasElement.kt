/*
 * Wraps an animated texture element built from a single source path: the init block creates it,
 * applies order, position and scale, registers it with the scene manager, and then configures
 * playback with the given repeat count and loop flag.
 */
package com.misadex.ipspace.wallpaper.engine.element

import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.element.AnimatedTextureElement
import logging.Logger2

class XAtlasElement(
    sceneManager: SceneManager,
    src: String,
    x: Float,
    y: Float,
    order: Float,
    repeatCount: Int = 100,
    loop: Boolean = true,
) : XElement<AnimatedTextureElement>(sceneManager) {


    init {
        resSrc = src
        baseElement = AnimatedTextureElement(src)
        baseElement?.setModelId(src)

        setOrderAndApply(order)

        setPosition(x, y)
        applyScale()

        sceneManager.addElement(this)
        baseElement?.configure(0, 100, repeatCount, loop)
        Logger2.logger.d("XAtlasElement", "load atlas=$src")
    }

    /**
     * The listener is attached only if the base element exists.
     */
    fun setOnAtlasFrameListener(listener: AnimatedTextureElement.PlaybackListener) {
        baseElement?.setListener(listener)
    }

    override fun toString(): String {
        return "XAtlasElement:${super.toString()}"
    }
}
