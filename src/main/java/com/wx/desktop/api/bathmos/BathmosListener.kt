package com.wx.desktop.api.bathmos

/**
 * 隐私协议(CTA)弹窗的回调
 */
interface BathmosListener {
    /** 弹窗显示 */
    fun show()

    /** 用户同意 */
    fun confirm()

    /** 用户取消 */
    fun cancel()

    /** 之前已同意, 不再弹窗 */
    fun onAlreadyAgreed()
}
