/*
 * Compares a fixed item index with the selection state's currentRoleIndex to tell whether that
 * item's dialog is showing.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState

internal class DialogShowingCheck(
    private val state: SelectionState,
    private val index: Int
) {
    /**
     * 当前 index 是否为正在显示对话框的项
     */
    operator fun invoke() = state.currentRoleIndex == index

}
