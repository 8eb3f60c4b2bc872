/*
 * TextureRegion subclass that computes UVs against the effect library's Texture and keeps them in
 * its own fields. The overridden getters expose those fields in place of the base-class state. The
 * pixel-rectangle setRegion converts to normalized UVs and calls the float overload. That overload
 * derives the pixel size and insets 1x1 regions, then the pixel overload overwrites the size with
 * the exact absolute values.
 */
package com.oplus.renderdesign.data.model

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.sdk.effectfundation.gl.texture.Texture
import com.badlogic.gdx.math.MathUtils

/**
 * The JvmName keeps this getter from clashing with TextureRegion.getTexture on the Java side.
 */
open class AtlasRegionBase(@get:JvmName("getRegionTexture") val texture: Texture, x: Int, y: Int, width: Int, height: Int) : TextureRegion() {
    private var u = 0f
    private var v = 0f
    private var u2 = 0f
    private var v2 = 0f
    override fun getU() = u
    override fun getV() = v
    override fun getU2() = u2
    override fun getV2() = v2
    private var regionWidth = 0
    private var regionHeight = 0
    override fun getRegionWidth() = regionWidth
    override fun getRegionHeight() = regionHeight

    /**
     * Must stay below the field declarations. Kotlin runs initializers in order, so placing it
     * above them would let their zero values overwrite the computed UVs.
     */
    init {
        setRegion(x, y, width, height)
    }

    override fun setRegion(u: Float, v: Float, u2: Float, v2: Float) {
        val texWidth: Float = texture.width.toFloat()
        val texHeight: Float =  texture.height.toFloat()

        // Example: on a 256-wide texture, u = 0 and u2 = 0.25 give a regionWidth of 64.
        regionWidth = MathUtils.round(Math.abs(u2 - u) * texWidth)
        regionHeight = MathUtils.round(Math.abs(v2 - v) * texHeight)
        var u = u
        var v = v
        var u2 = u2
        var v2 = v2

        /* For a 1x1 region, adjust UVs toward the pixel center. */
        if (regionWidth == 1 && regionHeight == 1) {
            // Example: for a 4x4 texture and the pixel at x = 1, u = 0.25 and u2 = 0.5. The adjust
            // of 0.0625 gives 0.3125 and 0.4375, a quarter-pixel inset on each side.
            val adjustX = 0.25f / texWidth
            u += adjustX
            u2 -= adjustX
            val adjustY = 0.25f / texHeight
            v += adjustY
            v2 -= adjustY
        }

        this.u = u
        this.v = v
        this.u2 = u2
        this.v2 = v2
    }

    /**
     * Example: x = 16 and width = 32 on a 64-wide texture give u = 0.25 and u2 = 0.75.
     */
    override fun setRegion(x: Int, y: Int, width: Int, height: Int) {
        val invTexWidth: Float = 1.0f / texture.width
        val invTexHeight = 1.0f / texture.height
        setRegion(x * invTexWidth, y * invTexHeight, (x + width) * invTexWidth, (y + height) * invTexHeight)
        regionWidth = Math.abs(width)
        regionHeight = Math.abs(height)
    }

}
