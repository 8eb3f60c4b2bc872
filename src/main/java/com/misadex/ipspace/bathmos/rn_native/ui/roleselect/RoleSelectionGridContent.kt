/*
 * Builds the content of a lazy staggered grid for role selection. In order, it adds a header item,
 * one card per role in state.roles keyed by characterId, and a login footer. While state.visible
 * is true it also adds a full-width loading footer. The two calculation classes turn the shared
 * SelectionState into per-card Booleans by comparing its playing and dialog indices with a card's
 * index, and item content uses them as derivedStateOf calculations.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp

import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState

/**
 * Implemented as a function type, so an instance can be passed wherever a LazyStaggeredGridScope
 * content lambda is expected; the MutableState holders and callbacks are forwarded unchanged to
 * every role item.
 */
internal class RoleSelectionGridContent(
    private val state: SelectionState,
    private val onLoginClick: () -> Unit,
    private val dirty: Int,
    private val successLoadCount: MutableState<Int>,
    private val failedLoadCount: MutableState<Int>,
    private val videoOffset: MutableState<Offset>,
    private val videoWidth: MutableState<Dp>,
    private val onSetRoleBtnClick: (Int) -> Unit,
    private val onRoleVideoClick: (Int) -> Unit,
) : (LazyStaggeredGridScope) -> Unit {
    override fun invoke(scope: LazyStaggeredGridScope) {
        scope.item { HeaderContent(state, onLoginClick, dirty)() }
        // Read once, so the list handed to each item is the same list whose indices itemsIndexed
        // emits, because item content indexes into it directly.
        val roles = state.roles
        // Keys must be unique across the list, since Compose lazy layouts reject duplicate keys;
        // keying by characterId keeps item state attached to its role when the list reorders.
        scope.itemsIndexed(
            roles,
            key = { _, role -> role.characterId },
        ) { index, _ ->
            RoleSelectionItemContent(
                items = roles,
                state = state,
                successLoadCount = successLoadCount,
                failedLoadCount = failedLoadCount,
                videoOffset = videoOffset,
                videoWidth = videoWidth,
                onSetRoleBtnClick = onSetRoleBtnClick,
                onRoleVideoClick = onRoleVideoClick,
            )(this, index)
        }
        scope.item { LoginFooterContent(state, onLoginClick, dirty)() }
        if (state.visible) {
            // Added last and spans all lanes, unlike the header and login footer, which use the
            // default single lane.
            scope.item(span = StaggeredGridItemSpan.FullLine) { LoadingFooter(state) }
        }
    }

}

/**
 * 播放状态派生值
 *
 * @param state 当前选择状态
 * @param index 当前项索引
 */
internal class PlayingCalculation(
    private val state: SelectionState,
    private val index: Int,
) : () -> Boolean {
    /**
     * For example, a playingIndex of 3 gives true only for the card at index 3 and false for every
     * other card.
     */
    override fun invoke(): Boolean = state.playingIndex == index

}

/**
 * Dialog 显示状态派生值
 *
 * @param state 当前选择状态
 * @param index 当前项索引
 */
internal class ShowingDialogCalculation(
    private val state: SelectionState,
    private val index: Int,
) : () -> Boolean {
    override fun invoke(): Boolean = state.showingDialogIndex == index

}
