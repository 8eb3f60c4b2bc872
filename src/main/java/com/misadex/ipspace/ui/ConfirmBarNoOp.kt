/*
 * Zero-argument callback whose invocation has no effect and returns Unit.
 */
package com.misadex.ipspace.ui

internal object ConfirmBarNoOp : () -> Unit {
    override fun invoke() = Unit
}
