/*
 * Gives each staggered grid item its span by looking up the Role at an index and passing both to
 * the supplied span function.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.misadex.ipspace.bathmos.rn_native.data.Role

/**
 * Staggered：每个 item 的 span.
 */
internal class ItemSpanProvider(
    private val span: (index: Int, item: Role) -> StaggeredGridItemSpan,
    private val items: List<Role>
) {
    /**
     * Indexing items throws for an index outside the list, so callers must stay within items.
     */
    operator fun invoke(index: Int) = span(index, items[index])
}
