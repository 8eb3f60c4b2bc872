/*
 * Supplies the grid's firstVisibleItemIndex, read at each call, so callers get the scroll position
 * of that moment.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

private class FirstVisibleIndexProvider(
    private val gridState: LazyStaggeredGridState
) : () -> Int {
    override fun invoke(): Int = gridState.firstVisibleItemIndex
}
