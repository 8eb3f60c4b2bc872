/*
 * Private Int callback singleton that ignores the given index and does nothing.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

private object RoleSelectionIndexChange : Function1<Int, Unit> {
    override fun invoke(index: Int) = Unit
}
