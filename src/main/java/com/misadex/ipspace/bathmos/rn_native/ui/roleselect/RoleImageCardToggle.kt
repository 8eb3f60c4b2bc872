/*
 * Private Boolean callback singleton that ignores the isUnlocked value and does nothing.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

private object RoleImageCardToggle : Function1<Boolean, Unit> {
    override fun invoke(isUnlocked: Boolean) = Unit
}
