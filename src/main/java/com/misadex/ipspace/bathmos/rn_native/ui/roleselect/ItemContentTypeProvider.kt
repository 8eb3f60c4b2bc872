package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.data.Role

/**
 * Returning null gives every item the same content type.
 */
internal class ItemContentTypeProvider(private val items: List<Role>) {
    // Items carry no content type; the lookup only checks the index.
    operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
