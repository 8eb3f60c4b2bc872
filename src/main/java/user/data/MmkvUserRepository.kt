/*
 * Stores the current user as one JSON string through SpUtils. currentUser parses that string and
 * throws DataNotFoundException when it is blank. currentUserOrNull logs that or any other failure
 * and yields null. saveCurrentUser reads the stored user, merges in the non-null fields of the
 * given one and writes the merged JSON back, so fields absent from the argument keep their stored
 * values.
 */
package user.data

import com.google.gson.Gson
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.exception.DataNotFoundException
import logging.Logger3
import repo.DataCache

/**
 * 用户数据储存库
 */
class MmkvUserRepository : DataCache {

    override val currentUser: UserInfo
        get() {
            val ustr = SpUtils.getUserAppInfo()
            if (ustr.isBlank()) {
                throw DataNotFoundException("no current user info: getUserAppInfo return empty.")
            }
            Logger3.d("UserRepoMmkv", "currentUser: userInfoStr=$ustr")
            return Gson().fromJson(ustr, UserInfo::class.java)
        }

    val currentUserOrNull: UserInfo?
        get() = kotlin.runCatching {
            currentUser
        }.onFailure {
            Logger3.w("UserRepoMmkv", "currentUserOrNull: ${it.message}")
        }.getOrNull()

    fun saveCurrentUser(user: UserInfo): UserInfo {
        val currentUser = try {
            currentUser
        } catch (e: Exception) {
            when (e) {
                is DataNotFoundException -> {
                    //nothing
                }
                else -> {
                    Logger3.e("UserRepoMmkv", "saveCurrentUser load user ", e)
                }
            }
            // With no readable stored user, the merge starts from a fresh UserInfo carrying the
            // new accountID, which must then be non-null. A missing record is expected and not
            // logged; other failures are logged.
            UserInfo(user.accountID!!)
        }
        // 仅用新值中非空的字段覆盖
        if (user.accountID != null) {
            currentUser.accountID = user.accountID
        }
        currentUser.openID = user.openID ?: currentUser.openID
        currentUser.roleID = user.roleID ?: currentUser.roleID
        currentUser.gamePort = user.gamePort ?: currentUser.gamePort
        currentUser.webPort = user.webPort ?: currentUser.webPort
        currentUser.ip = user.ip ?: currentUser.ip
        currentUser.machineID = user.machineID ?: currentUser.machineID
        // The merged object is both saved and returned, so callers get the full record, not just
        // the fields they passed.
        val newStr = Gson().toJson(currentUser).also { SpUtils.setUserAppInfo(it) }
        Logger3.i("UserRepoMmkv", "saveUser: $newStr")
        return currentUser
    }


}
