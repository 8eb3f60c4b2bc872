/*
 * Stores the user id from an account status response: logged-out responses clear it, and logged-in
 * ones store the MD5 hex of the third-party account id.
 */
package com.wx.support.actor

import com.wx.desktop.api.account.AccountResponse
import com.wx.desktop.common.util.SpUtils
import app.util.Md5Utils

/**
 * 处理账号登录状态响应方法
 *
 */
object AccountStatusHandler : (AccountResponse) -> Unit {
    override fun invoke(it: AccountResponse) {
        if (!it.isLogin) {
            SpUtils.setUserId(null)
        } else {
            SpUtils.setUserId(Md5Utils.md5Hex(it.thirdAccountId))
        }
    }
}
