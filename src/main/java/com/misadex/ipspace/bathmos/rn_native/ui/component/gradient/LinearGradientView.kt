/*
 * Fills its whole area with a LinearGradient shader, or draws nothing. Every setter and every size
 * change rebuilds the shader from the current colours, stops and points. The shader works in
 * pixels while the points are stored as fractions, so a resize needs a rebuild too.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.component.gradient

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View

/**
 * Fills itself with a linear gradient from startPoint to endPoint (fractions of width and height).
 */
@SuppressLint("ViewConstructor")
class LinearGradientView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var colors: IntArray? = null
    private var locations: FloatArray? = null
    private var startPoint = 0.5f to 0f
    private var endPoint = 0.5f to 1f

    fun setColors(colors: IntArray) {
        this.colors = colors
        updateShader()
    }

    fun setLocations(locations: FloatArray?) {
        this.locations = locations
        updateShader()
    }

    fun setStartPoint(point: Pair<Float, Float>) {
        startPoint = point
        updateShader()
    }

    fun setEndPoint(point: Pair<Float, Float>) {
        endPoint = point
        updateShader()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    private fun updateShader() {
        val colors = colors
        // A gradient needs two colours, and stops (if given) one per colour.
        if (colors == null || colors.size < 2 || (locations != null && locations!!.size != colors.size)) {
            // With no shader, onDraw draws nothing. That happens, for example, with a single
            // colour, or with three colours and two stops.
            paint.shader = null
        } else {
            // Fractions become pixels here. On a 200×100 view the default points run from (100, 0)
            // to (100, 100), a vertical gradient, and CLAMP extends the end colours past the two
            // points.
            paint.shader = LinearGradient(
                startPoint.first * width, startPoint.second * height,
                endPoint.first * width, endPoint.second * height,
                colors, locations, Shader.TileMode.CLAMP
            )
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (paint.shader != null) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
