/*
 * Ties a PayChannel to its label and icon resources, with a fixed list of choices.
 */
package com.misadex.ipspace.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.misadex.ipspace.PayChannel
import com.misadex.pay.domestic.R

/**
 * 支付方式
 */
data class PaymentMethod(
    val payment: PayChannel,
    @StringRes val nameRes: Int,
    @DrawableRes val iconRes: Int,
) {
    /**
     * Declared outside the constructor, so equals and copy ignore it; it starts true, and each
     * entries item is a single shared instance.
     */
    var isSelected: Boolean = true

    companion object {
        /** On-screen row order: WeChat first, then Alipay. */
        val entries = listOf(
            PaymentMethod(PayChannel.WeChat, R.string.wechatpay_label, R.drawable.ic_wechat_pay),
            PaymentMethod(PayChannel.Alipay, R.string.alipay_label, R.drawable.ic_alipay),
        )
    }
}
