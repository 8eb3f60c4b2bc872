/*
 * Renders a staggered grid cell as a full-width column. The column holds a fixed 70 dp gap
 * followed by the page footer, which is drawn from the selection state's secondaryText.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState

internal class StaggeredFooterItem(private val state: SelectionState) {
    @Composable
    operator fun LazyStaggeredGridItemScope.invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The spacer comes first, so the footer always starts 70 dp below the top of this
            // cell.
            Spacer(Modifier.height(70.dp))
            state.secondaryText.showPageFooter()
        }
    }
}
