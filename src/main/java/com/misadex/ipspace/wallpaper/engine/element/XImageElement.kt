/*
 * Wraps an image file as a scene element that stays disabled until its resource has been decoded.
 * Construction first checks that the source file is available, then builds the base element,
 * applies order, position, optional depth and margin, and scale, and registers itself with the
 * scene manager. A decode listener then enables the element and forwards the event to any
 * load-finish listener. setPath swaps the source of an element that already exists.
 */
package com.misadex.ipspace.wallpaper.engine.element

import app.util.FileUtils
import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.element.ElementBuilder
import com.oplus.renderdesign.element.ImageElement
import com.wx.desktop.renderdesignconfig.scene.Utils
import logging.Logger3

/**
 * 图片类
 */
class XImageElement(
    sceneManager: SceneManager,
    src: String,
    x: Float,
    y: Float,
    order: Float,
    depth: Int = 0,
    margin: Int = 0
) : XElement<ImageElement>(sceneManager) {

    private var tag = "XImageElement"

    var loadFinishListener: ImageElement.OnResourceDecodedListener? = null
        private set

    init { run {
        // Taken before the file check, so the logged load time covers building the element as well
        // as decoding it.
        val createTime = System.currentTimeMillis()
        isEnabled = false
        resSrc = src
        // On a missing file no base element is built and nothing is added to the scene manager, so
        // no decode callback ever fires and the element stays disabled.
        if (!FileUtils.isFileAvailable(sceneManager.context, src)) {
            Logger3.Logger2.d("XImageElement", "image not found:$src")
            return@run
        }

        baseElement = ElementBuilder.ShapeElementBuilder()
            .withElementId("image$id")
            .apply {
                // Sources that count as external packages are passed as the name; all other
                // sources are passed as the tag.
                if (Utils.isExternalPackage(src)) withName(src) else withTag(src)
            }
            .build()
        setOrderAndApply(order)
        setPosition(x, y)
        // Zero means the builder's default is kept, so depth 3 becomes 3f but depth 0 is never
        // written.
        if (depth != 0) {
            baseElement?.depth = depth.toFloat()
        }
        if (margin != 0) {
            baseElement?.margin = margin.toFloat()
        }
        applyScale()
        sceneManager.addElement(this)
        Logger3.Logger2.d("XImageElement", "load image=$src")
        // The listener reads loadFinishListener only when decoding finishes, so a listener set
        // after construction but before decoding is still notified.
        baseElement?.setOnResourceDecodedListener(ImageDecodedListener(src,createTime,this))
    } }

    fun setPath(src:String) {
        Logger3.Logger2.d("XImageElement", "image set path:$src")
        // resSrc changes only after the availability check passes, so a failed call keeps the old
        // path and a retry with that same new path is not skipped.
        if (src == resSrc) {
            Logger3.Logger2.d("XImageElement", "image path same")
            return
        }
        if (!FileUtils.isFileAvailable(sceneManager.context, src)) {
            Logger3.Logger2.i("XImageElement", "setPath : image not found:$src")
            return
        }
        resSrc = src
        if (Utils.isExternalPackage(src)) {
            baseElement?.useAsset(src)
        } else {
            baseElement?.useFile(src)
        }
    }

    class ImageDecodedListener(
        private val path: String,
        private val startTime:Long,
        private val owner: XImageElement
    ) : ImageElement.OnResourceDecodedListener {
        override fun onResourceDecodedListener() {
            Logger3.Logger2.d("XImageElement", "load image time : $path=${System.currentTimeMillis() - startTime}")
            owner.isEnabled = true
            if (owner.loadFinishListener != null) {
                owner.loadFinishListener?.onResourceDecodedListener()
            }
        }
    }

    /**
     * This variant accepts null and so can clear the listener, while setLoadFinishCb requires a
     * non-null one.
     */
    fun setListenerLoadFinish(listener: ImageElement.OnResourceDecodedListener?) {
        loadFinishListener = listener
    }

    fun setLoadFinishCb(listener: ImageElement.OnResourceDecodedListener) { loadFinishListener = listener }

    override fun toString(): String = "XImageElement:${super.toString()}"
}
