/*
 * Holds the fit mode, screen size, design size and an optional pixel offset that describe how
 * spine content is scaled into a view.
 */
package com.misadex.ipspace.pd.view.wsspine

data class SpineScaleData(
    val fitMode: E_SpineFitMode,
    val viewW: Int,
    val viewH: Int,
    val spineW: Int,
    val spineH: Int,
    val offsetX: Int = 0,
    val offsetY: Int = 0
) {
    companion object {
        @JvmStatic
        fun fromAdapter(adapter: AbsSpineAppAdapter): SpineScaleData {
            return create(adapter)
        }

        /**
         * A null pair gives zero offsets on both axes, and fromAdapter always passes none.
         */
        fun create(adapter: AbsSpineAppAdapter, pair: Pair<Int, Int>? = null): SpineScaleData {
            return SpineScaleData(adapter.fitMode, adapter.screenWidth, adapter.screenHeight, adapter.designWidth, adapter.designHeight, pair?.first ?: 0, pair?.second ?: 0)
        }
    }
}
