package com.misadex.ipspace.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.misadex.ipspace.PayChannel

/**
 * 支付方式
 */
data class PaymentMethod(
    val payment: PayChannel,
    @StringRes val nameRes: Int,
    @DrawableRes val iconRes: Int,
) {
    /**
     * Kept out of equals and copy(), so a copy always starts selected.
     */
    var isSelected: Boolean = true
}
