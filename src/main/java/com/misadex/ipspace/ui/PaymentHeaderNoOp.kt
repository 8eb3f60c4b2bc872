/*
 * No-argument callback whose invocation performs no action and returns Unit.
 */
package com.misadex.ipspace.ui

internal object PaymentHeaderNoOp : () -> Unit {
    override fun invoke() = Unit
}
