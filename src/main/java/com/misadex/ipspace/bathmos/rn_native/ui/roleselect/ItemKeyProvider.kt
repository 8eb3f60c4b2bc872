/*
 * Gets an item key by passing an index and the Role at that position to the key function; an
 * out-of-range index throws.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.data.Role

internal class ItemKeyProvider(
    private val key: (index: Int, item: Role) -> Any,
    private val items: List<Role>
) {
    operator fun invoke(index: Int) = key(index, items[index])
}
