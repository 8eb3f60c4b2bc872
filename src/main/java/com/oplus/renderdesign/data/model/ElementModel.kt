/*
 * Holds elements in an ElementCache, keeps a count per shader type and tells registered listeners
 * when an element is added or removed. Adding, removing, resizing and summarising lock on the
 * cache itself, and listeners are called while that lock is held, after the counters have changed.
 * The counters change only in addElement and removeElementById, so they match the cache only while
 * elements enter and leave through these two methods. Disposal disposes each element and then
 * empties the cache.
 */
package com.oplus.renderdesign.data.model

import com.oplus.renderdesign.element.BaseElement
import com.oplus.renderdesign.element.ElementListener
import com.sdk.effectfundation.gl.utils.Disposable
import logging.Logger3

class ElementModel : Disposable {
    val elements: ElementCache = ElementCache()

    /**
     * Created on first use and kept in registration order, which is the order notifications are
     * delivered in.
     */
    private val elementChangeListeners: ArrayList<ElementListener> by lazy {
        ArrayList()
    }

    private fun notifyElementAdded(baseElement: BaseElement) {
        elementChangeListeners.forEach { listener -> listener.onElementAdded(baseElement) }
    }

    private fun notifyElementRemoved(removedElement: BaseElement?) {
        // A null removal result, meaning no element had that id, notifies nobody.
        removedElement?.let {
            elementChangeListeners.forEach { listener -> listener.onElementRemoved(it) }
        }
    }

    fun addElementChangeListener(listener: ElementListener) {
        elementChangeListeners.add(listener)
    }
    /**
     * element counter
     */
    var textureCount: Int = 0
        private set
    var colorCount: Int = 0
        private set
    var oesCount: Int = 0
        private set
    var lottieCount: Int = 0
        private set
    var spineCount: Int = 0
        private set
    var alphaVideoCount: Int = 0
        private set
    /**
     * add Element
     */
    fun addElement(baseElement: BaseElement) {
        synchronized(elements) {
            Logger3.d(TAG, "addElement: " + baseElement.id + " ,renderType: " + baseElement.shaderType)
            elements.putElement(baseElement.id, baseElement)
            // Shader types other than the six listed are stored but not counted.
            when (baseElement.shaderType) {
                BaseElement.ShaderType.OES -> {
                    oesCount += 1
                }

                BaseElement.ShaderType.COLOR -> {
                    colorCount += 1
                }

                BaseElement.ShaderType.TEXTURE -> {
                    textureCount += 1
                }

                BaseElement.ShaderType.LOTTIE -> {
                    lottieCount += 1
                }

                BaseElement.ShaderType.SPINE -> {
                    spineCount += 1
                }

                BaseElement.ShaderType.ALPHAVIDEO -> {
                    alphaVideoCount += 1
                }

                else -> {}
            }
            notifyElementAdded(baseElement)
        }

    }

    fun releaseMainResources() {
        // Calls update on each element in the cache; this loop takes no lock on the cache.
        for (baseElement in elements) {
            baseElement?.update()
        }
        Logger3.d(TAG, "release element main resource")
    }

    override fun dispose() {
        for (baseElement in elements) {
            baseElement?.dispose()
        }
        // Clearing only after the loop means every element has been disposed before the cache
        // drops it.
        elements.clear()
        Logger3.d(TAG, "release element gl resource")
    }

    /**
     * 获取元素摘要
     */
    fun getElementSummaries(): ArrayList<String> {
        val elementSummaries: ArrayList<String> = ArrayList()
        synchronized(elements) {
            for (baseElement in elements) {
                baseElement?.let {
                    // Keeps only the simple class name after the last dot, so an element of class
                    // a.b.Sprite with id bg gives Sprite:bg.
                    val typeName = baseElement.javaClass.getName().split(".")
                    elementSummaries.add(typeName[typeName.size - 1] + ":" + it.id)
                }
            }
        }
        return elementSummaries
    }

    /**
     * remove Element
     */
    fun removeElementById(id: String): BaseElement? {
        synchronized(elements) {
            Logger3.d(TAG, "removeElementById: " + id)
            val removedElement: BaseElement? = elements.removeById(id)
            // Decrements the counter for the removed element's type, mirroring addElement; a
            // missing id gives null and leaves every counter unchanged, while an uncounted type is
            // only logged.
            when (val type = removedElement?.shaderType) {
                BaseElement.ShaderType.OES -> {
                    oesCount -= 1
                }

                BaseElement.ShaderType.COLOR -> {
                    colorCount -= 1
                }

                BaseElement.ShaderType.TEXTURE -> {
                    textureCount -= 1
                }

                BaseElement.ShaderType.LOTTIE -> {
                    lottieCount -= 1
                }

                BaseElement.ShaderType.SPINE -> {
                    spineCount -= 1
                }

                BaseElement.ShaderType.ALPHAVIDEO -> {
                    alphaVideoCount -= 1
                }

                null -> {
                }

                else -> {
                    Logger3.w(TAG, "removeElementById: unknown type " + type)
                }
            }
            // Listeners hear of the removal after the counters are updated, and the removed
            // element, or null, is returned to the caller.
            notifyElementRemoved(removedElement)
            return removedElement
        }
    }

    /**
     * Passes the new view size to each element currently in the cache.
     */
    fun updateSize(width: Int, height: Int) {
        synchronized(elements) {
            for (baseElement in elements) {
                baseElement?.setViewSize(width, height)
            }
        }
    }

    companion object {
        private const val TAG = "ElementModel"
    }
}
