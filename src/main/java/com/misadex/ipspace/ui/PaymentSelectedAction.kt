package com.misadex.ipspace.ui

import androidx.compose.runtime.MutableState

internal class PaymentSelectedAction(
    private val payment: PaymentMethod,
    private val onPayAvailableToast: (PaymentMethod) -> Unit,
    private val selectedPaymentMethod: MutableState<PaymentMethod>
) : (PaymentMethod) -> Unit {
    // Selects the new method if this payment allows it, otherwise reports the payment back.
    override fun invoke(newSelected: PaymentMethod) {
        // The check reads the captured payment, not the newly selected argument.
        if (payment.isSelected) {
            selectedPaymentMethod.value = newSelected
        } else {
            // newSelected is dropped here; only the captured payment is reported.
            onPayAvailableToast(payment)
        }
    }
}
