/*
 * Implements the AppRuntime entry points that other parts of the app call. Most methods read or
 * write the current user in an MmkvUserRepository, or reach shared services through
 * ContextUtil.getInitializer(). Role writes store the user first and only then pass the role to
 * getRoleChangeMgr(). Logout runs its work on a background coroutine, and wallpaper launch
 * schedules an IPC service start three seconds later on the main thread; both methods return
 * before that work runs.
 */
package com.wx.support

import app.ipc.IIpcClientApi
import app.ipc.IpcHandler
import app.ping.PingHelper
import com.misadex.download.IDownloadApi
import com.google.gson.Gson
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.util.PingCtUtil
import com.wx.desktop.core.app.data.model.RoleInfo
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.DataNotFoundException
import com.wx.desktop.core.exception.ReqRejectErr
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.data.AppStateLoader
import com.wx.support.data.RoleRepoMmkvImpl
import com.wx.support.utils.MainProcessInitializer
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import pendant.IPendantApi
import pendant.StopPendantOption
import logging.Logger
import runtime.AppRuntime
import user.data.MmkvUserRepository
import java.util.concurrent.TimeUnit

class SupportProvider : AppRuntime {

    companion object {
        /**
         * Starts the IPC service only when an initializer exists and it reports no running
         * service, so a repeated call while the service runs starts nothing.
         */
        private fun startIpcServiceIfNotRunning() {
            if (ContextUtil.getInitializer() != null) {
                if (ContextUtil.getInitializer().getIpcService() == null) {
                    Logger.log.i("SupportProvider", "startIpcServiceIfNotRunning: ")
                    ContextUtil.getInitializer().startIpcService()
                }
            }
        }
    }

    override fun initMainProcess() {
        MainProcessInitializer.getInstance().initMainProcess()
    }

    override fun initMainProcessSensitiveApi() {
        MainProcessInitializer.getInstance().initMainProcessSensitiveApi()
    }

    override fun saveOrUpdateUserInfo(
        accountID: Long,
        openID: String?,
        roleID: Int,
        roleType: Int
    ) {
        // 保存或更新用户信息
        // 决策树：
        // 1.以本地已登录用户 and 服务器accountId一致性为决策依据
        // 2.服务器accountId有效性为决策依据
        Logger.log.i("SupportProvider", "saveOrUpdateUserInfo ")
        val userRepository = MmkvUserRepository()
        var currentUser = userRepository.currentUserOrNull
        var currentAccountId = currentUser?.accountID
        // A stored user is kept only when its accountID equals the one passed. For example, stored
        // 5 and passed 5 keeps that user with its openID unchanged, while passed 7 replaces it
        // with a fresh UserInfo(7) that carries only the new openID.
        if (currentUser == null || currentAccountId == null || currentAccountId != accountID) {
            // Zero passes this check; only a negative accountID is rejected, with code 10004.
            if (accountID < 0) {
                // 参数不合法抛异常
                throw ReqRejectErr(
                    10004,
                    "no accountId and no user info"
                )
            } else {
                // 若服务器提供的accountID有效
                currentUser = UserInfo(accountID)
                currentUser.openID = openID
            }
        }

        // roleID is written in both branches, but roleType is never stored on the user; it reaches
        // the role manager only inside the extra text.
        currentUser.roleID = roleID
        userRepository.saveCurrentUser(currentUser)
        Logger.log.i("SupportProvider", "保存成功 当前角色id：${currentUser.roleID}")
        // This runs only after the save succeeds, so a throw from saveCurrentUser means the role
        // manager is never told of the new role.
        ContextUtil.getInitializer().getRoleChangeMgr().updateRole(roleID, "saveOrUpdateUserInfo", "roleType=$roleType")
    }

    override fun saveRole(accountID: Long, roleID: Int, roleType: Int) {
        // Writes through a separate role repository, passing the accountID with the role, and
        // leaves the current user record untouched.
        RoleRepoMmkvImpl().saveRole(accountID, RoleInfo(roleID, roleType))
    }

    override fun getAccountId(): Long? {
        return MmkvUserRepository().currentUserOrNull?.accountID
    }

    override fun getRoleHandler(ipcPriority: Int): IpcHandler? {
        return ContextUtil.getInitializer().getActor(ipcPriority)
    }

    /**
     * 判断当前是否有动态壁纸被启动
     */
    override fun isWallpaperRunning(): Boolean {
        // In the main process the wallpaper API is asked directly. Any other process sends a
        // synchronous IPC request and converts the reply to a Boolean.
        if ("main" == ContextUtil.getInitializer().getProcessName()) {
            return ContextUtil.getInitializer().getWallpaperApi().isVisible
        } else {
            return ContextUtil.getInitializer().getIpcClient().requestSync(
                2,
                32
            ).toBoolean()
        }
    }


    override fun onAccountLogout() {
        // A new scope on Dispatchers.Default, so the method returns at once. The steps below run
        // in order on a background thread, and no handle is kept to cancel them.
        CoroutineScope(Dispatchers.Default).launch {
            EventBus.getDefault().post(EventActionBean("EVENT_ON_LOGOUT", null))
            ContextUtil.getInitializer().getPendantManager().onLogout()
            if (IWallpaperApi.get().isRunning()) {
                IWallpaperApi.get().stop("onDeleteAccount")
            }
            if (IPendantApi.getApi().isRunning()) {
                IPendantApi.getApi().stopPendant(
                    "onDeleteAccount", StopPendantOption(
                        true, true
                    )
                )
            }
            // Downloads are resumed last, after the wallpaper and the pendant have been stopped.
            IDownloadApi.getInstance().resumeAll()
        }
    }

    override fun onWallpaperLaunch() {
        IPendantApi.getApi().getPendantInfo().onEvent("onWallpaperLaunch")
        ContextUtil.getInitializer().getWallpaperState().onLaunch()
        // The service check runs three seconds later on the main thread. The returned Disposable
        // is not kept, so the delayed check cannot be cancelled.
        AndroidSchedulers.mainThread().scheduleDirect({
            startIpcServiceIfNotRunning()
        }, 3, TimeUnit.SECONDS)
    }

    override fun sendPingByType(pingType: String) {
        // When the debounce is refused the request is dropped, so repeated pings inside the
        // debounce window send nothing.
        if (!PingCtUtil.acquirePingDebounce()) {
            Logger.log.d("SupportProvider", "sendPingByType $pingType 5 秒 ping 请求防抖动中取消本次请求")
            return
        }
        PingHelper().requestPing(pingType)
    }

    /** The home page runs in this app when its activity is declared here. */
    override fun isMiniProgramEnabled(): Boolean {
        val context = ContextUtil.getContext()
        // Builds an explicit intent for the home activity in this package. resolveActivity returns
        // null when no such activity is declared, which makes the result false.
        val intent = android.content.Intent().setClassName(context, container.AppContainer.get().homeActivityName())
        return intent.resolveActivity(context.packageManager) != null
    }

    override fun getAccountIdOrThrow(): Long {
        // Uses the same lookup as getAccountId, but a missing user or accountID throws
        // DataNotFoundException instead of returning null.
        return MmkvUserRepository().currentUserOrNull?.accountID
            ?: throw DataNotFoundException("current user is null or no accountID")
    }

    /**
     * 重新加载整体应用状态
     */
    override fun reload(): String {
        // A fresh loader rebuilds the whole state on every call, and Gson serializes it into the
        // returned JSON string.
        val appState = AppStateLoader(
            ContextUtil.getApplication(),
            ContextUtil.getInitializer()
        ).buildState()
        return Gson().toJson(appState)
    }

    override fun onAccountLogin() {
        Logger.log.d("SupportProvider", "onAccountLogin")
        MainProcessInitializer.getInstance().initAdSdk()
    }

    override fun setWallpaperVisible(visible: Boolean) {
        // Only true is forwarded; a false value makes no call.
        if (visible) {
            ContextUtil.getInitializer().getWallpaperApi().setWallpaperVisible(true)
        }
    }

    override fun saveOrUpdateRoleInfoIfExist(roleID: Int): Long? {
        val repo = MmkvUserRepository()
        // A missing user, or a user without an accountID, returns null without saving anything.
        val currentUser = repo.currentUserOrNull ?: run {
            Logger.log.e(
                "SupportProvider",
                "saveOrUpdateRoleInfoIfExist: LOGIC ERROR currentUser not exist?"
            )
            return null
        }
        if (currentUser.accountID == null) {
            Logger.log.e(
                "SupportProvider",
                "saveOrUpdateRoleInfoIfExist: ILLEGAL STATE ERROR currentUser.accountID not exist?"
            )
            return null
        }
        return try {
            // 用户角色信息更新
            currentUser.roleID = roleID
            repo.saveCurrentUser(currentUser)
            Logger.log.i("SupportProvider", "saveOrUpdateRoleInfoIfExist: update user current role=$roleID")
            currentUser.accountID
        } catch (e: Throwable) {
            Logger.log.e("SupportProvider", "saveOrUpdateRoleInfoIfExist: ", e)
            currentUser.accountID
        }
    }
}
