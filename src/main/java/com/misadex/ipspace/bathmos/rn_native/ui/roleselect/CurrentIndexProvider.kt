/*
 * Wraps a SelectionState as an Int supplier that reads currentIndex at each call instead of
 * caching it.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState

private class CurrentIndexProvider(
    private val selectionState: SelectionState
) : () -> Int {
    override fun invoke(): Int = selectionState.currentIndex
}
