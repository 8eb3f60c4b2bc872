package repo

import com.wx.desktop.core.app.data.model.RoleInfo
import com.wx.desktop.core.app.data.model.RoleInfoList

/**
 * The roles each account owns, kept on this device.
 */
interface RoleChgPlanRepo {
    fun loadRoles(accountId: Long): RoleInfoList
    fun saveRole(accountId: Long, roleInfo: RoleInfo)
}
