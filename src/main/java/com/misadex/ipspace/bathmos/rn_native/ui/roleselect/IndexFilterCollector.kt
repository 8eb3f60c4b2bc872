/*
 * Filtering stage that IndexFilterFlow wraps around each collector: rejected values return at
 * once, and kept ones suspend in the downstream emit.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import kotlinx.coroutines.flow.FlowCollector

class IndexFilterCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Int> {
    // Passes on only the index -1.
    override suspend fun emit(value: Int) {
        if (value == -1) {
            collector.emit(value)
        }
    }
}
