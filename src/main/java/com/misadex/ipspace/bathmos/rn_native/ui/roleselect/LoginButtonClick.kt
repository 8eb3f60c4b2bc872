/*
 * Private singleton no-argument callback; invoking it does nothing and returns Unit.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

private object LoginButtonClick : Function0<Unit> {
    override fun invoke() = Unit
}
