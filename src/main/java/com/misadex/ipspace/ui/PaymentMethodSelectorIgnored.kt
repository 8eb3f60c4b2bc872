/*
 * Selection callback that receives a PaymentMethod and performs no action.
 */
package com.misadex.ipspace.ui

internal object PaymentMethodSelectorIgnored : (PaymentMethod) -> Unit {
    override fun invoke(it: PaymentMethod) = Unit
}
