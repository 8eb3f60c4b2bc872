/*
 * Builds an AppState snapshot from persisted flags, checks of running components and stored role
 * data. buildState sets the fields in a fixed order: version and policy flag, wallpaper statuses,
 * pendant status, and then the role ID. applyRoleId keeps that ID only if a status set before it
 * is 1. The current account's role set is then loaded, and a stored "roleId,state" pair is applied
 * last.
 */
package com.wx.support.data

import android.content.Context
import android.text.TextUtils
import app.AppContext
import logging.Logger3
import app.util.NetworkUtil
import app.util.ProcessUtil
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.AppState
import com.wx.desktop.core.exception.DataNotFoundException
import user.data.MmkvUserRepository

class AppStateLoader(private val context: Context, private val app: AppContext) {

    fun buildState(): AppState {
        return AppState().apply {
            appVersion = NetworkUtil.getVersionCode(context)

            // Status fields here use 1 for on and -1 for off.
            ctaStatus = if (SpUtils.isCheckPlocy()) 1 else -1
            updateWallpaperStatus(app, this)

            // 来电秀默认为 -1
            callShowFeatureAvailable = -1

            // 挂件
            pendantStatus = if (ProcessUtil.isPendantRunning(context, SpUtils.isCheckPlocy())) 1 else -1

            // 角色ID，当全部功能关闭时，角色ID置0
            val roleId = SpUtils.getRoleId()
            callShowStatus = -1
            // Must run after the wallpaper, pendant and call-show statuses are set, because
            // applyRoleId reads them.
            applyRoleId(this, roleId) // 角色id
            loadRoleSet(this)  // db读取
            val roleStateParam = SpUtils.getRoleState()
            Logger3.logger.i(TAG, "SDK调用setFeature透传参数 roleState:"+roleStateParam)
            roleStateParam?.let {
                if (TextUtils.isEmpty(it)){
                    return@let
                }
                // Example: "10002,3" with stored role 10002 sets roleState to 3. It compares
                // against the stored role ID rather than curRoleId, so it still applies after
                // curRoleId was zeroed. A missing second part or non-numeric text is caught and
                // logged.
                val strings = it.split(",")
                try {
                    if (strings[0].toInt() == roleId) {
                        roleState = strings[1].toInt()
                    }
                }catch (e: Exception){
                    Logger3.logger.e(TAG,"reload",e)
                }
            }

        }

    }

    private fun loadRoleSet(state: AppState) {
        try {
            // With no account ID, localSourceSet stays untouched. A non-numeric ID throws from
            // toLong and is logged, while DataNotFoundException is dropped silently.
            MmkvUserRepository().currentUser.accountID?.let { accountId ->
                val accountIdLong = accountId.toLong()
                Logger3.logger.d(TAG, "loadRoleSet: accountId=$accountIdLong")
                state.localSourceSet = RoleRepoMmkvImpl().loadRoles(accountId.toLong()).infos
            }
        } catch (e: DataNotFoundException) {
            // ignore
        } catch (e: Exception) {
            Logger3.logger.d(TAG, "loadRoleSet: ", e)
        }
    }

    private fun updateWallpaperStatus(appContext: AppContext, state: AppState) {
        // 桌面动态壁纸

        if (IWallpaperApi.get().isRunning()) {
            state.desktopWallpaper = 1
        } else {
            state.desktopWallpaper = -1
        }
        // 锁屏壁纸
        if (state.desktopWallpaper == 1 && SpUtils.isLockWallpaperExists()) {
            state.lockWallpaperStatus = 1
        } else {
            state.lockWallpaperStatus = -1
        }
        // A lock-wallpaper flag with no running desktop wallpaper is also cleared in storage, so
        // this method writes as well as reads.
        if (state.desktopWallpaper == -1 && SpUtils.isLockWallpaperExists()) {
            SpUtils.setLockWallpaperIsExits(false)
            state.lockWallpaperStatus = -1
        }
    }

    /**
     * Example: with only the pendant running, newId is kept and curRoleVersion is refreshed. With
     * nothing running, curRoleId becomes 0 and curRoleVersion keeps its previous value.
     */
    private fun applyRoleId(state: AppState, newId: Int) {
        if (state.callShowStatus == 1 ||
            state.pendantStatus == 1 ||
            state.lockWallpaperStatus == 1 ||
            state.desktopWallpaper == 1
        ) {
            Logger3.logger.d(TAG, "loadRoleId: $newId")
            // 更新 资源版本
            state.curRoleVersion =
                RoleResManager.getResVersion(newId, 1)
            state.curRoleId = newId
        } else {
            Logger3.logger.d(TAG, "loadRoleId: no feature enabled")
            // 全部功能都无效，直接置为0
            state.curRoleId = 0
        }
    }

    companion object {
        private const val TAG = "StateRepoKvImpl"
    }
}
