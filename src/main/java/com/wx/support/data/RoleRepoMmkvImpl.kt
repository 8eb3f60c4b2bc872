/*
 * Persists each account's RoleInfo entries as one JSON RoleInfoList under a preference key derived
 * from the account ID. loadRoles never fails on bad data: a blank value, a null parse result or a
 * parse error each give an empty list. saveRole reads the same key, adds the entry or updates the
 * versions of entries that share its roleId, and writes the whole list back. It throws
 * AppInternalErr only when serializing or writing fails.
 */
package com.wx.support.data

import app.datastore.PreferenceUtil
import logging.Logger3
import repo.RoleChgPlanRepo
import com.google.gson.Gson
import com.wx.desktop.core.app.data.model.RoleInfo
import com.wx.desktop.core.app.data.model.RoleInfoList
import com.wx.desktop.core.exception.AppInternalErr
import com.wx.desktop.core.exception.CodedException
import java.util.LinkedHashSet

class RoleRepoMmkvImpl : RoleChgPlanRepo {
    override fun loadRoles(accountId: Long): RoleInfoList {
        val strKey = RoleInfo.getSpKeyByAccountId(accountId)
        Logger3.logger.d(TAG, "loadRolesById: key=$strKey")
        val data = PreferenceUtil.getString(strKey, "")  // 读取角色
        return if (data.isNullOrBlank()) {
            Logger3.logger.d(TAG, "loadRolesById: no data")
            RoleInfoList(LinkedHashSet())
        } else {
            try {
                val ret = Gson().fromJson(data, RoleInfoList::class.java)
                Logger3.logger.d(TAG, "loadRolesById $accountId success: $ret")
                return ret ?: RoleInfoList(LinkedHashSet())
            } catch (e: Exception) {
                Logger3.logger.e(TAG, "saveRole: ", e)
                return RoleInfoList(LinkedHashSet())
            }
        }
    }

    @Throws(CodedException::class)
    override fun saveRole(accountId: Long, roleInfo: RoleInfo) {
        val strKey = RoleInfo.getSpKeyByAccountId(accountId)

        val data = PreferenceUtil.getString(strKey, "")  // 读取角色
        // A stored value that fails to parse is logged and treated as empty, so the write below
        // discards the old contents.
        val allRoleCache = if (data.isNotBlank()) {
            try {
                val ret = Gson().fromJson(data, RoleInfoList::class.java)
                if (ret.infos == null) { // 加一个保护
                    ret.infos = LinkedHashSet()
                }
                ret
            } catch (e: Exception) {
                Logger3.logger.e(TAG, "saveRole: ", e)
                RoleInfoList(LinkedHashSet())
            }
        } else {
            RoleInfoList(LinkedHashSet())
        }

        // 将数据加入进去
        val set = allRoleCache.infos!! as MutableSet<RoleInfo>
        // add returns false when an element equal under RoleInfo's equality is already present. In
        // that case every entry with the same roleId takes the new roleVersion. Otherwise the
        // LinkedHashSet appends the new entry at the end.
        if (!set.add(roleInfo)) {
            // already exist
            // update version on [roleId]
            allRoleCache.infos!!.filter {  // 同一个 roleId 可能有多个资源
                it.roleId == roleInfo.roleId
            }.forEach {
                it.roleVersion = roleInfo.roleVersion // 更新
            }
            Logger3.logger.d(TAG, "saveOrUpdateRole: update ")
        } else {
            Logger3.logger.d(TAG, "saveOrUpdateRole: added to set")
        }
        try {
            val toJson = Gson().toJson(allRoleCache)
            Logger3.logger.d(TAG, "saveOrUpdateRole: key=$strKey data=$toJson")
            PreferenceUtil.putString(strKey, toJson)
        } catch (e: Exception) {
            Logger3.logger.e(TAG, "saveRole: ", e)
            throw AppInternalErr("mmkv saved failed? or toJson failed?")
        }
    }

    companion object {
        private const val TAG = "RoleRepoMmkv"
    }
}
