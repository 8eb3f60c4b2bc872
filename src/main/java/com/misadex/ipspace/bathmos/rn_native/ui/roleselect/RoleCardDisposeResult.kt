/*
 * DisposableEffectResult whose dispose does nothing, so disposing the effect releases nothing.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.runtime.DisposableEffectResult

class RoleCardDisposeResult : DisposableEffectResult {
    override fun dispose() = Unit
}
