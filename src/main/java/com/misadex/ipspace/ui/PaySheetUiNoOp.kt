/*
 * Zero-argument callback that does nothing when invoked, returning only Unit.
 */
package com.misadex.ipspace.ui

internal object PaySheetUiNoOp : () -> Unit {
    override fun invoke() = Unit
}
