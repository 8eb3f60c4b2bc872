package com.wx.desktop.core.httpapi.response

/**
 * 下单结果: 订单号与金额(分)
 */
data class CreateOrderResult(
    val orderId: String?,
    val price: Long
)
