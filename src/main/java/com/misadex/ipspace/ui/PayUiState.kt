/*
 * Holds the product and selected payment method plus a mutable enabled flow.
 */
package com.misadex.ipspace.ui

import kotlinx.coroutines.flow.MutableStateFlow

data class PayUiState internal constructor(
    val productInfo: ProductInfo,
    val selectedPaymentMethod: PaymentMethod,
) {
    /**
     * Declared in the body, so equals and copy ignore it; copy gives a fresh true flow.
     */
    val enabled = MutableStateFlow(true)
}
