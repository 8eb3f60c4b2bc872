/*
 * Maps the JS props of the gradient component onto a LinearGradientView. Each setter converts the
 * bridge values and passes them on, and the view rebuilds its shader after every call. Missing
 * points fall back to top centre (0.5, 0) and bottom centre (0.5, 1), the view's own defaults.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.component.gradient

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * The linear gradient component of the RN pages (JS name BVLinearGradient): colours as processed
 * colour numbers, optional stops, start and end points as fractions of the view's size.
 */
class LinearGradientManager : SimpleViewManager<LinearGradientView>() {

    override fun getName() = REACT_CLASS

    override fun createViewInstance(context: ThemedReactContext) = LinearGradientView(context)

    @ReactProp(name = "colors")
    fun setColors(view: LinearGradientView, colors: ReadableArray) {
        // Every entry must be a Number, and each one is converted to an Int colour.
        view.setColors(colors.toArrayList().map { (it as Number).toInt() }.toIntArray())
    }

    @ReactProp(name = "locations")
    fun setLocations(view: LinearGradientView, locations: ReadableArray?) {
        view.setLocations(locations?.toArrayList()?.map { (it as Number).toFloat() }?.toFloatArray())
    }

    @ReactProp(name = "startPoint")
    fun setStartPoint(view: LinearGradientView, point: ReadableMap?) {
        view.setStartPoint(point.toPoint(0.5f, 0f))
    }

    @ReactProp(name = "endPoint")
    fun setEndPoint(view: LinearGradientView, point: ReadableMap?) {
        view.setEndPoint(point.toPoint(0.5f, 1f))
    }

    /**
     * A null map gives both defaults, and a map missing one axis keeps that axis's default. For a
     * start point, {x: 0} gives (0, 0).
     */
    private fun ReadableMap?.toPoint(x: Float, y: Float): Pair<Float, Float> {
        val map = this?.toHashMap() ?: return x to y
        return ((map["x"] as? Number)?.toFloat() ?: x) to ((map["y"] as? Number)?.toFloat() ?: y)
    }

    companion object {
        const val REACT_CLASS = "BVLinearGradient"
    }
}
