/*
 * Adapts a plain (Int) -> Unit callback into a FlowCollector, passing every emitted index on
 * unchanged.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import kotlinx.coroutines.flow.FlowCollector

private class FirstIndexCollector(
    private val onChange: (Int) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = onChange(value)
}
