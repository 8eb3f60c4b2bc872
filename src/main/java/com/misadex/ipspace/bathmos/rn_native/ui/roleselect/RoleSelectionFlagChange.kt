/*
 * Private Boolean callback singleton that ignores the visible value and does nothing.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

private object RoleSelectionFlagChange : Function1<Boolean, Unit> {
    override fun invoke(visible: Boolean) = Unit
}
