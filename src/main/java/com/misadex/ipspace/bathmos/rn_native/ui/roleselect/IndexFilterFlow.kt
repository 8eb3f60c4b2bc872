/*
 * Cold Flow that subscribes to the wrapped flow again on each collect and lets through only values
 * equal to -1.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IndexFilterFlow(
    private val flow: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(IndexFilterCollector(collector))
    }
}
