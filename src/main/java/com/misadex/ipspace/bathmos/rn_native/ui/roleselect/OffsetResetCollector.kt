/*
 * Collector that ignores the emitted Int and, on every emission, including repeats, writes
 * Offset.Infinite into the shared video offset state.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.FlowCollector

private class OffsetResetCollector(
    private val videoOffset: MutableState<Offset>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        videoOffset.value = Offset.Infinite
    }
}
