/*
 * Callback taking a PaymentMethod that discards it without any effect.
 */
package com.misadex.ipspace.ui

internal object PaySheetUiAlternateSelectionIgnored : (PaymentMethod) -> Unit {
    override fun invoke(it: PaymentMethod) = Unit
}
