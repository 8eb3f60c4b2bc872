/*
 * Resolves per-role, common and public directories under the app's external files directory, reads
 * integer version files from them, and broadcasts resource start, finish and failure events to
 * another process. getRootDirPath is the base of every path: it returns null when external storage
 * isn't mounted, and callers turn that null into version 0 or a null path. updateRoleResVersion
 * feeds a version read from disk into the plan repository for the current account. Download task
 * ids recorded per role in preferences through addDownloadIds are what clearRoleRes cancels and
 * isRoleResDownloading polls.
 */
package com.wx.desktop.common.resupdate

import app.datastore.PreferenceUtil
import app.datastore.SendEventHelper
import app.util.FileUtils
import com.misadex.download.IDownloadApi
import com.wx.desktop.core.app.data.model.RoleInfo
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import runtime.AppRuntime
import java.io.File
import java.io.IOException

/**
 *
 *@des
 * 角色相关的资源更新 路径规则
 * {application.getExternalFilesDir("")}/{roleID} 每个角色对应的根目录
 * {application.getExternalFilesDir("")}/common   公用资源文件存放位置
 * {application.getExternalFilesDir("")}/public   公开的资源文件存放路径
 * {application.getExternalFilesDir("")}/{roleID}/res{resId}.version      对应资源类型的版本号
 * {application.getExternalFilesDir("")}/common/common.version           common资源版本号
 *
 *
 */
object RoleResManager {
    /**
     * Returns the object itself, so callers can use instance-style access.
     */
    val instance: RoleResManager get() = this

    private val TAG = "ResVersionManager"
    /**
     * Joined with the role id to form the preference key, e.g. role 7 gives "DOWNLOAD_IDS_7".
     */
    private val DOWNLOAD_IDS_SUFFIX = "DOWNLOAD_IDS_"

    /**
     * 获取角色的版本
     */
    fun getResVersion(roleId: Int, resId: Int): Int {
        // Reads "<root>/<roleId>/res<resId>.version", e.g. role 3 and res 2 read
        // ".../3/res2.version"; a missing directory, blank text or any exception, including
        // non-numeric text in toInt, yields 0.
        try {

            val roleDirPath = getRoleDirPath(roleId)
            if (roleDirPath == null) {
                Logger3.w(TAG, "getResVersion: $roleId roleDirPath is null")
                return 0
            }
            val roleResVersionStr = FileUtils.readText("$roleDirPath/res$resId.version")
            if (roleResVersionStr.isNullOrBlank()) {
                Logger3.w(TAG, "getResVersion: readText $roleId res${resId} version empty, return 0")
                return 0
            }
            // The predicate strips every character up to and including the space, so "12\n" parses
            // as 12.
            val roleResVersion = roleResVersionStr.trim { it <= ' ' }.toInt()
            Logger3.i(TAG, "getResVersion: $roleId res${resId} version = $roleResVersion")
            return roleResVersion
        } catch (e: Exception) {
            Logger3.w(TAG, "getResVersion: errorMessage = ${e.message}")
        }
        return 0 // 默认版本
    }

    /**
     * 获取公用资源的版本
     */
    fun getCommonVersion(): Int {
        try {

            val commonDirPath = getCommonDirPath()
            if (commonDirPath == null) {
                Logger3.w(TAG, "getCommonVersion: commonDirPath is null")
                return 0
            }
            // Unlike getResVersion, the directory here comes from getCommonDirPath, which creates
            // it as a side effect of reading.
            val commonVersionStr = FileUtils.readText("$commonDirPath/common.version")
            if (commonVersionStr.isNullOrBlank()) {
                Logger3.w(TAG, "getCommonVersion: readText empty, return 0")
                return 0
            }
            val commonVersion = commonVersionStr.trim { it <= ' ' }.toInt()
            Logger3.i(TAG, "getCommonVersion: commonVersion = $commonVersion")
            return commonVersion
        } catch (e: Exception) {
            Logger3.w(TAG, "getCommonVersion: errorMessage = ${e.message}")
        }
        return 0 // 默认版本
    }

    /**
     * 更新角色资源版本
     */
    fun updateRoleResVersion(roleID: Int, resId: Int) {
        // A role with no version file is saved with version 0.
        val roleResVersion: Int = getResVersion(roleID, resId); // 获取角色资源版本号
        // Nothing is saved when there is no account id; only the repository call sits inside the
        // try.
        AppRuntime.getInstance().getAccountId()?.toLong()?.let {
            try {
                ContextUtil.getInitializer().createPlanRepo().saveRole(
                    it,
                    RoleInfo(roleID, roleResVersion)
                )
            } catch (e: Exception) {
                Logger3.e(TAG, "updateRoleResVersion: ", e)
            }
        }
    }

    /**
     * 通知前端角色资源 开始下载
     */
    fun noticeUpdateStart(roleId: Int, type: String) {
        Logger3.d(TAG, "noticeUpdateStart() called with: roleID = [$roleId], type = [$type]")
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "updateresstart"
        // The payload is "roleId,type", e.g. role 5 with type "a" gives "5,a".
        eventActionBean.jsonData = roleId.toString() + "," + type
        SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), eventActionBean)
    }

    /**
     * 通知前端角色资源 下载完毕
     */
    fun noticeUpdateFinish(roleId: Int, resId: Int, successCallback: String) {
        Logger3.d(TAG,
            "noticeUpdateFinish() called with: roleID = [$roleId], successCallback = [$successCallback]"
        )
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "updateresfinish"
        // resId 10 is reported as the common resource: the payload is just "common", without role
        // or callback.
        if (10 == resId) {
            eventActionBean.jsonData = "common"
        } else {
            eventActionBean.jsonData = "$roleId,$resId,$successCallback"
        }
        SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), eventActionBean)
    }

    /**
     * 通知前端角色资源 下载失败
     */
    fun noticeUpdateFailure(roleId: Int, failureCallback: String) {
        Logger3.d(TAG,
            "noticeUpdateFailure() called with: roleID = [$roleId], failureCallback = [$failureCallback]"
        )
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "updateResFail"
        // The middle field is fixed, e.g. role 4 with callback "cb" gives "4,-101,cb".
        eventActionBean.jsonData = "$roleId,-101,$failureCallback"
        SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), eventActionBean)
    }

    fun getPublicDirPath():String?{
        // The path is only built, never created, unlike the common directory.
        return getRootDirPath()?.let { "$it${File.separator}public" }
    }

    fun getCommonDirPath():String?{
        val commonDirPath = getRootDirPath()?.let { "$it${File.separator}common" }
        if (commonDirPath == null) {
            return null
        }
        // Returns null when the directory can't be created, so callers never get a path that is
        // missing on disk.
        val makeDirectory = FileUtils.makeDirectory(commonDirPath)
        return if (makeDirectory) commonDirPath else null
    }

    /**
     * 返回的路径有可能是创建失败
     */
    fun getRoleDirPath(roleID: Int):String?{
        // The directory may not exist; use getExistingRoleDirPath when it must.
        return getRootDirPath()?.let { "$it${File.separator}$roleID" }
    }

    /**
     * 角色路径确保存在
     */
    fun getExistingRoleDirPath(roleID: Int):String?{
        val roleDirPath = getRoleDirPath(roleID) ?: return null
        val makeDirectory = FileUtils.makeDirectory(roleDirPath)
        return if (makeDirectory) roleDirPath else null
    }

     /**
      * Ids are kept as one comma-joined string per role.
      */
     fun getDownloadIds(roleId: Int): List<String> {
        val downloadIdsStr = PreferenceUtil.getString(DOWNLOAD_IDS_SUFFIX + roleId, "")
        // Empty entries from split are dropped, so nothing stored yields an empty list.
        return downloadIdsStr.split(",").filter { it.isNotEmpty() }
    }

    /**
     * Removes the first match of each given id; ids not stored are ignored, and an emptied list is
     * stored as "".
     */
    fun removeDownloadIds(roleId: Int, vararg downloadIds: String) {
        val currentIds = getDownloadIds(roleId).toMutableList()
        for (id in downloadIds) {
            currentIds.remove(id)
        }
        PreferenceUtil.putString(DOWNLOAD_IDS_SUFFIX + roleId, currentIds.joinToString(","))
    }

    /**
     * Appends only unseen ids and keeps their order, e.g. stored "a,b" plus "b","c" becomes
     * "a,b,c".
     */
    fun addDownloadIds(roleId: Int, vararg downloadIds: String) {
        val currentIds = getDownloadIds(roleId).toMutableList()
        for (id in downloadIds) {
            if (!currentIds.contains(id)) {
                currentIds.add(id)
            }
        }

        PreferenceUtil.putString(DOWNLOAD_IDS_SUFFIX + roleId, currentIds.joinToString(","))
    }

    /**
     * 清除角色的下载数据
     */
    suspend fun clearRoleRes(roleId: Int) {

        val instance = IDownloadApi.getInstance()
        val downloadIds = getDownloadIds(roleId)
        // A failed cancel is logged and the id is still removed below.
        for (id in downloadIds) {
            try {
                instance.cancelTask(id)
            } catch (e: Exception) {
                Logger3.w(TAG, "clearRoleRes called error roleId = $roleId, errorMessage = ${e.message}")
            }
        }
        // All ids read at the start are dropped, whether or not their cancel succeeded.
        removeDownloadIds(roleId, *downloadIds.toTypedArray())
        getRoleDirPath(roleId)?.let {
            try {
                // Only IOException is caught here; other exceptions from the delete reach the
                // caller.
                FileUtils.deleteDirectory(it)
            } catch (e: IOException) {
                Logger3.e(TAG, "clearRes: ", e)
            }
        }
    }

    /**
     * 查询任务是否在下载中
     */
    fun isRoleResDownloading(roleId: Int): Boolean {

        val instance = IDownloadApi.getInstance()
        val downloadIds = getDownloadIds(roleId)
        // Returns true on the first active id; an error for one id is logged and the loop moves
        // on, and no stored ids means false.
        for (id in downloadIds) {
            try {
                val taskActive = instance.isTaskActive(id)
                if (taskActive) {
                    return true
                }
            } catch (e: Exception) {
                Logger3.w(TAG, "isRoleResDownloading called error roleId = $roleId, errorMessage = ${e.message}")
            }
        }

        return false
    }

    fun getRootDirPath(): String? {
        if (!FileUtils.isExternalStorageMounted()) {
            return null
        } else {
            try {
                // getExternalFilesDir can return null, which makes the whole result null.
                return ContextUtil.getApplication().getExternalFilesDir("")?.absolutePath
            } catch (e: Exception) {
                Logger3.e(TAG, "getRoleDir: ", e)
            }
        }
        return null
    }

}
