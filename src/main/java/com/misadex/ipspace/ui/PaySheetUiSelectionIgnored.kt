/*
 * Accepts a PaymentMethod as callback argument and discards it unused.
 */
package com.misadex.ipspace.ui

internal object PaySheetUiSelectionIgnored : (PaymentMethod) -> Unit {
    override fun invoke(it: PaymentMethod) = Unit
}
