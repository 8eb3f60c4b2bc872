/*
 * Mutable, Gson-serializable record of a user's account, role, network endpoints, DLC list and
 * weather, with nullable fields left unset until filled.
 */
package com.wx.desktop.core.app.data.model

import androidx.annotation.Keep

import com.wx.desktop.core.httpapi.model.PlayerDetail

@Keep
class UserInfo() : GsonModel() {
    var accountID: Long? = null
    var roleID: Int? = null
    var openID: String? = null
    var machineID: String? = null
    var ip: String? = null
    var webPort: String? = null
    var gamePort: Int? = null
    var dlcList: List<PlayerDetail>? = null
    var weather = 0
    var temperature: String? = null
    var ignoreWallpaperPermission = false

    // 整体数据更新时间
    var dataUpdateTime: Long = 0

    /**
     * Starts a record knowing only the account id; all other fields keep their defaults.
     */
    constructor(accountID: Long) : this() {
        this.accountID = accountID
    }

    companion object {
        /**
         * Role ids of zero or below count as invalid, so 0 fails and 1 passes.
         */
        @JvmStatic
        fun isValidRoleId(roleId: Int): Boolean {
            return roleId > 0
        }
    }

    override fun toString(): String {
        return "UserInfo(accountID=$accountID, roleID=$roleID, openID=$openID, machineID=$machineID, dlcList=$dlcList, weather=$weather, temperature=$temperature, dataUpdateTime=$dataUpdateTime)"
    }
}
