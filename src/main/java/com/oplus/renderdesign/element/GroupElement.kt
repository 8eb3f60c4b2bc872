/*
 * Holds child elements by id and pushes its own alpha, rotation, scale and translation down to
 * each child as clamped or extra values. draw renders nothing itself; it only prunes children
 * whose pinned flag is set, under a lock on the map. dispose asks the RenderScene given through
 * setListener to remove every child, then marks the group pinned so that a parent group's draw
 * prunes it.
 */
package com.oplus.renderdesign.element

import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.math.MathUtils
import render.RenderScene

/**
 * Each group gets a fresh random UUID as its id.
 */
class GroupElement protected constructor() : BaseElement(java.util.UUID.randomUUID().toString()) {

    /**
     * Keyed by element id, so a second child with the same id replaces the first.
     */
    private val children: HashMap<String, BaseElement> = HashMap()
    private var listener: RenderScene? = null

    override val shaderType: ShaderType
        get() = ShaderType.GROUP

    override fun initialize(program: ShaderProgram, textureModel: TextureModel) { }

    override fun dispose() {
        for (element in children.values) {
            listener?.removeElement(element)
        }
        children.clear()
        listener = null
        pinned = true
    }

    override fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        synchronized(children) {
            // Pinned children are collected first and removed afterward, because removing entries
            // from the map while iterating its values would throw ConcurrentModificationException.
            val removeList: ArrayList<BaseElement> = ArrayList()
            for (child in children.values) {
                if (child.pinned) {
                    removeList.add(child)
                }
            }
            for (child in removeList) {
                children.remove(child.id)
            }
        }
    }

    fun setListener(scene: RenderScene) {
        this.listener = scene
    }

    override fun setViewSize(width: Int, height: Int) {
        super.setViewSize(width, height)
        for (child in children.values) {
            child.setViewSize(width, height)
        }
    }

    override fun setAlpha(alpha: Float) {
        // Alpha is clamped to 0..1 and then multiplied by alphaScale, so alpha 1.4 with alphaScale
        // 0.5 gives opacity 0.5; children receive the alpha as passed in.
        val clampedAlpha = MathUtils.clamp(alpha, 0f, 1f)
        if (alphaBase != clampedAlpha) {
            alphaBase = clampedAlpha
        }
        opacity = alphaBase * alphaScale
        for (child in children.values) {
            child.setAlphaClamped(alpha)
        }
    }

    override fun setRotation(rotX: Float, rotY: Float, rotZ: Float) {
        if (rotationX != rotX) {
            rotationX = rotX
            setRotationDirty(true)
        }
        if (rotationY != rotY) {
            rotationY = rotY
            setRotationDirty(true)
        }
        if (rotationZ != rotZ) {
            rotationZ = rotZ
            setRotationDirty(true)
        }
        // Children get the full rotation on every call, even when nothing changed and no dirty
        // flag was set.
        for (child in children.values) {
            child.setExtraRotation(rotX, rotY, rotZ)
        }
    }

    override fun setScale(scaleX: Float, scaleY: Float, scaleZ: Float) {
        if (this.scaleX != scaleX) {
            this.scaleX = scaleX
            setScaleDirty(true)
        }
        if (this.scaleY != scaleY) {
            this.scaleY = scaleY
            setScaleDirty(true)
        }
        if (this.scaleZ != scaleZ) {
            this.scaleZ = scaleZ
            setScaleDirty(true)
        }
        for (child in children.values) {
            child.setExtraScale(scaleX, scaleY, scaleZ)
        }
    }

    override fun setTranslate(transX: Float, transY: Float, transZ: Float) {
        if (this.translateX != transX) {
            translateX = transX
            setTranslateDirty(true)
        }
        if (this.translateY != transY) {
            translateY = transY
            setTranslateDirty(true)
        }
        if (this.translateZ != transZ) {
            translateZ = transZ
            setTranslateDirty(true)
            // elementListener is notified only of a change in Z; changes in X or Y set the dirty
            // flag without a notification.
            elementListener?.onElementUpdated(this)
        }
        for (child in children.values) {
            child.setExtraTranslation(transX, transY, transZ)
        }
    }

    override fun update() {}
}
