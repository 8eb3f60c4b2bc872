/*
 * Renders one role card of the selection grid from the role at a given index in the provided list.
 * It derives two per-card flags, whether the card is playing and whether its dialog is shown, from
 * the shared SelectionState through derivedStateOf. Readers are therefore notified only when a
 * comparison result flips, not on every change of the underlying index. Click callbacks are
 * wrapped together with the card's role, while the video offset, video width and load-count reset
 * handlers are remembered so the same instances are reused across recompositions.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp

import com.misadex.ipspace.bathmos.rn_native.data.Role
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState

/**
 * 角色卡片内容提供者
 *
 * @param items 当前列表中的角色数据源
 * @param state 选择状态数据
 * @param successLoadCount 加载成功次数
 * @param failedLoadCount 加载失败次数
 * @param videoOffset 视频偏移值状态
 * @param videoWidth 视频宽度状态
 * @param onSetRoleBtnClick “设为角色”按钮点击回调
 * @param onRoleVideoClick 角色视频点击回调
 */
class RoleSelectionItemContent(
    private val items: List<Role>,
    private val state: SelectionState,
    private val successLoadCount: MutableState<Int>,
    private val failedLoadCount: MutableState<Int>,
    private val videoOffset: MutableState<Offset>,
    private val videoWidth: MutableState<Dp>,
    private val onSetRoleBtnClick: (Int) -> Unit,
    private val onRoleVideoClick: (Int) -> Unit,
) {
    /**
     * 渲染单个角色卡片项
     *
     * @param index 当前角色在列表中的位置索引
     */
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // 当前位置对应的角色数据
        val item = items[index]
        // 当前卡片是否为正在播放的条目
        val isPlaying by remember(index) {
            // Keyed by index, so a card composed at a different slot builds a fresh derived state
            // that compares against its new index; for example, with playingIndex 2, only the card
            // at index 2 reads true.
            derivedStateOf(
                PlayingCalculation(state, index)
            )
        }
        // 当前卡片是否需要展示弹窗
        val needShowDialog by remember(index) {
            // Follows the same scheme as the playing flag but compares with showingDialogIndex,
            // and since that is a single value, at most one card index reads true at a time.
            derivedStateOf(
                ShowingDialogCalculation(state, index)
            )
        }

        // 绘制角色卡片并绑定点击事件与状态
        item.showRoleCard(
            modifier = Modifier,
            isPlaying = isPlaying,
            needShowDialog = needShowDialog,
            buttonText = state.primaryText,
            onVideoOffsetChange = remember { VideoOffsetSetter(videoOffset) },
            onSetRoleBtnClick = SetRoleClick(onSetRoleBtnClick, item),
            onRoleVideoClick = RoleVideoClick(onRoleVideoClick, item),
            onVideoWidthChange = remember { VideoWidthSetter(videoWidth) },
            resetLoadState = remember(successLoadCount, failedLoadCount) {
                // Keyed by both counters, so the reset callback is rebuilt only when different
                // state holders are passed in.
                LoadCountReset(
                    successLoadCount,
                    failedLoadCount
                )
            },
        )
    }
}
