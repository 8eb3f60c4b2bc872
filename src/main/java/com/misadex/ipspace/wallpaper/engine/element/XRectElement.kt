/*
 * Builds a solid-colour rectangle element from 0–255 RGB components and registers it with the
 * scene manager. It follows the same lifecycle as the image element: it starts disabled, and it
 * becomes enabled when the render library reports its resource decoded, which is also when the
 * optional load-finish listener is notified. setColor later recolours it in place.
 */
package com.misadex.ipspace.wallpaper.engine.element

import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.element.ElementBuilder
import com.oplus.renderdesign.element.ImageElement
import com.sdk.effectfundation.math.Vector4
import logging.Logger3

class XRectElement(
    sceneManager: SceneManager,
    r: Int,
    g: Int,
    b: Int,
    x: Float,
    y: Float,
    order: Float,
    width: Int = 0,
    height: Int = 0
) : XElement<ImageElement>(sceneManager) {

    var loadFinishListener: ImageElement.OnResourceDecodedListener? = null
        private set

    init {
        val startTime = System.currentTimeMillis()
        isEnabled = false
        // The colour string doubles as the resource id for logging and toString, for example
        // r=255, g=0, b=0 gives "255,0,0".
        resSrc = "$r,$g,$b"
        // A width or height of 0 falls back to the scene's design size, so a call with both left
        // at their defaults gets a rectangle the size of the whole design.
        val rectWidth = if (width == 0) sceneManager.designWidth else width
        val rectHeight = if (height == 0) sceneManager.designHeight else height
        // Each channel is scaled into 0..1 with alpha fixed at 1, so r=128 becomes about 0.502.
        var color = Vector4(r.toFloat() / 255, g.toFloat() / 255, b.toFloat() / 255, 1.0f)
        baseElement = ElementBuilder.ShapeElementBuilder()
            .withElementId("rect$id")
            .withCrop(color)
            .withAnchor(color)
            .withRotation(color)
            .withTranslation(color)
            .setPosition(rectWidth.toFloat(), rectHeight.toFloat())
            .build()
        setOrderAndApply(order)
        setPosition(x, y)
        applyScale()
        sceneManager.addElement(this)
        Logger3.Logger2.d("XRectElement", "load rect=$resSrc")
        baseElement?.setOnResourceDecodedListener(
            object : ImageElement.OnResourceDecodedListener {
                override fun onResourceDecodedListener() {
                    Logger3.Logger2.d(
                        "XRectElement",
                        "load image time : $resSrc=${System.currentTimeMillis() - startTime}"
                    )
                    // Enabling happens only here, so the rectangle is not enabled until this
                    // callback runs.
                    isEnabled = true
                    if (loadFinishListener != null) {
                        loadFinishListener?.onResourceDecodedListener()
                    }
                }
            }
        )
    }

    fun setColor(color: Vector4) {
        // The same colour goes into all four arguments of setColors, keeping the fill uniform.
        baseElement?.setColors(color, color, color, color)
    }

    fun setListenerLoadFinish(listener: ImageElement.OnResourceDecodedListener?) {
        this.loadFinishListener = listener
    }

    fun setLoadFinishCb(listener: ImageElement.OnResourceDecodedListener) {
        loadFinishListener = listener
    }

    override fun toString(): String {
        return "XRectElement:${super.toString()}"
    }
}
