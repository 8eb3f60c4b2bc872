/*
 * Returns the account ID from a new UserInfoManager, or null when no user info is returned.
 */
package com.wx.desktop.bathmos.js

import cc.UserInfoManager

class PayAccountIdLoader {
    fun load(): Long? {
        return UserInfoManager().getUserInfo()?.accountID
    }
}
