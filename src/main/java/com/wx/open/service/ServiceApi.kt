/*
 * Handles requests coming in through the SDK from other packages, keyed by the caller's package
 * name and a JSON argument string, and answers each with an SdkResponse or a coded exception. The
 * main flow is setFeature. It parses and normalizes the request, can copy and unzip a role's
 * resource zip from a content URI into the app's external files directory, and stores and
 * test-decrypts the video secret. It then stops a running wallpaper and toggles the pendant and
 * desktop wallpaper, restores the wallpaper if it is still needed, and turns per-feature failures
 * into a toast or an error code. The other entry points read or write preferences in SpUtils or
 * send IPC events to the pendant process. Most public methods are @Synchronized on this object, so
 * setFeature, perform, getAppStatus, getCta and setCta never run at the same time.
 */
package com.wx.open.service

import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.provider.Settings

import com.google.gson.Gson
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SDKTrasParams
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.AppState
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.exception.AppInternalErr
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.IllgalStateErr
import com.wx.desktop.core.exception.ReqRejectErr
import com.wx.desktop.core.util.ContextUtil
import com.wx.open.R
import com.wx.open.service.request.OnAppSwitchReq
import com.wx.open.service.request.SetFeatureRequest
import com.wx.open.service.request.ThemeCtaStateReq
import com.wx.open.service.results.AppStateResponse
import com.wx.open.service.results.SdkResponse

import app.util.AesUtil
import app.util.FileUtils
import app.util.IoUtil
import app.util.ProcessUtil
import app.util.NetworkUtil
import app.util.ZipUtil

import app.service.AppServiceState
import app.AppContext
import runtime.AppRuntime
import logging.Logger2
import pendant.PendantApi2
import pendant.StopPendantOption

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.InvalidParameterException

import org.json.JSONObject

object ServiceApi {

    private const val TAG = "SdkApi"

    /**
     * Written only by updateLastReq: the caller package, role id and role version of a request, or
     * "", 0 and 0 after a reset.
     */
    private var lastReqPkg = ""
    private var lastSuccessRoleId = 0
    private var lastSuccessRoleVersion = 0

    /**
     * Parses the JSON, records the caller and rewrites the on/off switches into one combined
     * state: 1 turns a feature on, -1 turns it off, and 0 leaves it alone, because
     * handleFeatureSetRequest skips a feature whose value is 0. Every failure inside the try,
     * including parse errors and the two InvalidParameterExceptions, is rethrown as ReqRejectErr
     * 10004 carrying the original message.
     */
    private fun checkAndUpdateRequest(pkg: String, param: String?): SetFeatureRequest {
        if (param == null) throw ReqRejectErr(10004, "args is null")
        var req: SetFeatureRequest
        try {
            req = SetFeatureRequest.parse(param)
            req.callingPkg = pkg
            // A request that carries a resource path must also carry its secret, since
            // validateSecretOfRole later decrypts a video from that resource.
            if (!req.sourcePath.isNullOrBlank()) {
                if (req.sct.isNullOrBlank()) {
                    throw InvalidParameterException("missing secret")
                }
            }
            if (req.allFeature) {
                req.pendant = 1
                req.callShow = 1
                req.desktopWallpaper = 1
                // Under allFeature the lock wallpaper stays off only if the caller sent -1
                // explicitly; 0 or 1 both become 1.
                req.lockWallpaper = if (req.lockWallpaper == -1) {
                    -1
                } else {
                    1
                }
            } else if (req.wallpaper == 1) {
                Logger2.d(TAG, "checkSetFeatureRequest:  wallpaper 1 desktopWallpaper -1/1/0 桌面壁纸开，锁屏壁纸开")
                req.desktopWallpaper = 1
                req.lockWallpaper = 1
                req.pendant = 1
            } else if ((req.wallpaper == -1 || req.wallpaper == 0) && req.desktopWallpaper == -1) {
                Logger2.d(TAG, "checkSetFeatureRequest:    wallpaper 0或者-1 desktopWallpaper -1 关闭桌面壁纸和锁屏壁纸")
                req.desktopWallpaper = -1
                req.lockWallpaper = -1
            } else if ((req.wallpaper == -1 || req.wallpaper == 0) && req.desktopWallpaper == 1) {
                Logger2.d(TAG, "checkSetFeatureRequest:   wallpaper -1 desktopWallpaper 1 桌面壁纸开，锁屏壁纸不开")
                req.desktopWallpaper = 1
                req.lockWallpaper = -1
                req.pendant = 1
            } else {
                Logger2.d(TAG, "checkSetFeatureRequest:   其他情况, 桌面和锁屏都置为0")
                req.desktopWallpaper = 0
                req.lockWallpaper = 0
            }
            // Runs after every branch, so the pendant can never be on together with a desktop
            // wallpaper that is not on. Example: wallpaper=0, desktopWallpaper=0, pendant=1 falls
            // to the else branch (0/0) and then becomes -1/-1, which makes toggleDeskWallpaper
            // stop the wallpaper.
            if (req.pendant == 1 && req.desktopWallpaper != 1) {
                req.desktopWallpaper = -1
                req.lockWallpaper = -1
            }
            // The role id is checked only when at least one switch is on; a request that only
            // turns things off may carry any role id.
            if (hasOnOptionInReq(req)) {
                if (!UserInfo.isValidRoleId(req.roleID)) {
                    throw InvalidParameterException("invalid role id")
                }
            }
            Logger2.d(TAG, "checkAndUpdateRequest: $req")
        } catch (e: Throwable) {
            Logger2.e(TAG, "checkSetFeatureRequest err", e)
            throw ReqRejectErr(10004, e.message ?: "invalid parameter")
        }
        return req
    }

    /**
     * Returns true only when the pendant process is running. When it is not running but the
     * pendant is allowed, it fires the "onSdkLaunch" event to start it and still returns false, so
     * callers reject this request and the caller has to retry.
     */
    private fun checkPendantRunning(): Boolean {
        //check pendant running
        val context = ContextUtil.application
        val checkPolicy = SpUtils.isCheckPlocy()
        if (!ProcessUtil.isPendantRunning(context, checkPolicy)) {
            if (SpUtils.isPendantAllowed()) {
                // 桌宠服务还未开启
                PendantApi2.PROVIDER.get().getPendantInfo().onEvent("onSdkLaunch")
                Logger2.d(TAG, "showPendantNextAnim launch pendant")
                return false
            }
            return false
        }
        return true
    }


    /**
     * Requires <externalFilesDir>/<roleID>/<resFolder> to be an existing, non-empty directory,
     * otherwise it throws ReqRejectErr 10001. listFiles returns null for a missing path, and that
     * case is covered by the same check.
     */
    private fun checkResourceFolder(roleID: Int, resFolder: String) {
        Logger2.d(TAG, "checkResourceFolder() called with: roleID = $roleID, resFolder = $resFolder")
        val context = ContextUtil.application
        val path = context.getExternalFilesDir(null).toString() + "/" + roleID + "/" + resFolder
        val folder = File(path)
        Logger2.d(TAG, "checkResourceFolder: folder=" + folder.absolutePath)
        val resFiles = folder.listFiles()
        if (!folder.isDirectory || !folder.exists() || resFiles == null || resFiles.isEmpty()) {
            val errMsg = "folder $resFolder is not exist or empty."
            Logger2.e(TAG, errMsg)
            throw ReqRejectErr(10001, errMsg)
        }
    }


    /**
     * Copies the content at uriPath into the target directory under its own file name, then unzips
     * it into that same directory. All streams and the cursor are closed in finally whatever the
     * outcome.
     */
    private fun copyFilesFromUriPathAndUnzip(uriPath: String, target: String) {

        val dir = File(target)
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw AppInternalErr("create dir error $target")
            }
        }

        var uriPathCursor: Cursor? = null
        var uriPathInput: InputStream? = null
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            val context = ContextUtil.application
            val uri = Uri.parse(uriPath)
            uriPathCursor = context.contentResolver.query(uri, null, null, null, null)
            var zipFileName: String?
            if (uriPathCursor != null) {
                // The file name comes from the provider's DISPLAY_NAME column when the query
                // returns a cursor; otherwise the last "/" segment of the URI string is used.
                val nameIndex = uriPathCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                uriPathCursor.moveToFirst()
                zipFileName = uriPathCursor.getString(nameIndex)

                Logger2.d(TAG, "copyFiles: $zipFileName")
            } else {
                //uriPath format 要求为 xxxxx/xxxxx.zip  形式
                zipFileName = uriPath.split("/").last()
                Logger2.d(TAG, "copyFiles: uri name $zipFileName")
            }
            uriPathInput = context.contentResolver.openInputStream(Uri.parse(uriPath))
            // 只取文件名，防止名称中的路径跳出目标目录
            val file = File(dir, File(zipFileName).name)
            Logger2.d(TAG, "copyFilesFromUriPath: copy to $file")
            bis = BufferedInputStream(uriPathInput)
            bos = BufferedOutputStream(FileOutputStream(file))
            val buffer = ByteArray(4096)
            var length: Int
            // Copies in 4096-byte chunks until read returns -1; only the first length bytes of
            // each chunk are written.
            while (bis.read(buffer).also { length = it } != -1) {
                bos.write(buffer, 0, length)
            }
            // The buffered output is flushed before unzip so the zip on disk is complete when
            // ZipUtil reads it.
            bos.flush()
            Logger2.d(TAG, "copyFilesFromUriPath: copy done")

            ZipUtil.unzip(file, dir.absolutePath)
            Logger2.d(TAG, "copyFilesFromUriPath: zip done")
        } catch (e: Exception) {
            Logger2.e(TAG, "copyFiles: ", e)
            throw ReqRejectErr(10004, "资源zip文件不存在？")
        } finally {
            IoUtil.closeQuietly(uriPathInput)
            IoUtil.closeQuietly(bis)
            IoUtil.closeQuietly(bos)
            IoUtil.closeQuietly(uriPathCursor)
        }
    }


    /**
     * Copies and unzips the resource into <externalFilesDir>/<roleId> and then deletes the zip
     * files left in that folder. A blank path is rejected with 10001 because there is no local
     * resource to fall back on.
     */
    private fun copyResourceFromRemoteUri(sourcePath: String?, roleId: Int) {
        if (sourcePath.isNullOrBlank()) {
            throw ReqRejectErr(
                10001,
                "app本地不存在指定role ID的资源，" + "请在请求中传递已授权的资源路径。"
            )
        }
        try {
            val context = ContextUtil.application
            val basePath = context.getExternalFilesDir(null)!!.absolutePath
            val target = "$basePath/$roleId"
            Logger2.i(TAG, "copyResourceFromRemoteUri: from=$sourcePath\n to $target")
            copyFilesFromUriPathAndUnzip(sourcePath, target)
            deleteZipFile(roleId)
            Logger2.i(TAG, "copyResourceFromRemoteUri: done")
        } catch (e: Exception) {
            Logger2.e(TAG, "copyResourceFromRemoteUri: ", e)
            // FileNotFoundException is tested before IOException because it is a subclass;
            // swapping the two would report a missing file as 30002 instead of 10005.
            if (e is FileNotFoundException) {
                throw ReqRejectErr(10005, "指定路径的文件不存在？？")
            } else if (e is IOException) {
                throw CodedException(30002, "指定路径的文件不存在？？")
            } else if (e is SecurityException) {
                throw ReqRejectErr(10008, "指定文件夹未授权？")
            } else if (e is InvalidParameterException) {
                throw ReqRejectErr(10004, "指定路径的不是zip文件?")
            } else if (e is ReqRejectErr) {
                throw e
            }
            throw AppInternalErr("有点不对劲:" + e.message)
        }
    }

    /**
     * 如果请求数据有可用的资源路径，就复制到本地对应的roleID。
     */
    private fun copyResourceIfFoundPathInReq(req: SetFeatureRequest) {
        // A resource version of 0 from getResVersion(roleID, 1) is taken to mean nothing is
        // installed locally for the role. Requests with role id 0, or with no switch on, never
        // copy anything.
        if (req.roleID != 0
            && hasOnOptionInReq(req)
            && RoleResManager.instance.getResVersion(req.roleID, 1) == 0
        ) {
            Logger2.i(TAG, "copyResourceIfFoundPathInReq: copy files roleId=${req.roleID} from path=${req.sourcePath}")
            copyResourceFromRemoteUri(req.sourcePath, req.roleID)
        } else {
            Logger2.i(TAG, "copyResourceIfFoundPathInReq: no resource copied.")
        }
    }

    /**
     * Deletes only direct children of the role folder whose extension, as returned by FileUtils,
     * is ".zip"; unzipped files and subfolders are left in place.
     */
    private fun deleteZipFile(roleIdInt: Int) {
        val context = ContextUtil.application
        val roleIdDir = File(context.getExternalFilesDir(null), roleIdInt.toString())

        val files = roleIdDir.listFiles()
        if (!roleIdDir.exists() || files == null || files.isEmpty()) {
            Logger2.w(TAG, "deleteZipFile roleIdDir not exist or files is null")
            return
        }
        files.forEach {
            if (FileUtils.getFileExtension(it.absolutePath) == ".zip") {
                it.delete()
            }
        }
    }


    /**
     * Picks the failure message from the most specific combination first: all three failed, then
     * each pair, then each single error. Example: wallpaper and lock errors without a pendant
     * error return set_wallpaper_failed; with no errors it returns "".
     */
    private fun getToastAsPmDefined(
        pendantError: Exception?,
        wallpaperError: Exception?,
        lockError: Exception?
    ): String {
        val context = ContextUtil.application
        return if (pendantError != null && wallpaperError != null && lockError != null) {
            context.getString(R.string.set_feature_failed_try_again)
        } else if (wallpaperError != null && lockError != null) {
            context.getString(R.string.set_wallpaper_failed)
        } else if (lockError != null && pendantError != null) {
            context.getString(R.string.set_lock_wp_and_pendant_failed)
        } else if (wallpaperError != null && pendantError != null) {
            context.getString(R.string.set_desk_wp_and_pendant_failed)
        } else if (pendantError != null) {
            context.getString(R.string.set_pendant_failed)
        } else if (wallpaperError != null) {
            context.getString(R.string.set_desk_wallpaper_failed)
        } else if (lockError != null) {
            context.getString(R.string.set_lock_wallpaper_failed)
        } else {
            ""
        }
    }

    /**
     * Applies the pendant first and the desktop wallpaper second. Below Android R the first
     * failure is rethrown at once, skipping every later step. On R and above each failure is
     * recorded and the rest of the steps still run.
     */
    private fun handleFeatureSetRequest(pkg: String, req: SetFeatureRequest, preState: AppServiceState): SdkResponse {
        Logger2.i(TAG, "handleFeatureSetRequest: $req")
        var pendantError: Exception? = null
        try {
            if (req.pendant != 0) {
                togglePendant(req)
            }
        } catch (e: Exception) {
            pendantError = e
            Logger2.e(TAG, "handleFeatureSetRequest: togglePendant ", e)
            if (isAndroid10OrOlder()) {
                throw e
            }
        }
        var wallpaperError: Exception? = null
        try {
            if (req.desktopWallpaper != 0) {
                toggleDeskWallpaper(req)
            }
        } catch (e: Exception) {
            wallpaperError = e
            Logger2.e(TAG, "handleFeatureSetRequest: toggleDeskWallpaper ", wallpaperError)
            if (isAndroid10OrOlder()) {
                throw e
            }
        }

        // Role info, wallpaper restore and trial config are applied whether or not the toggles
        // above failed, as long as no exception was rethrown.
        saveOrUpdateRoleInfoIfExist(req)
        restorePreviousState(req, preState)
        Logger2.i(TAG, "handleFeatureSetRequest: 锁屏=" + NetworkUtil.isKeyguardLocked(ContextUtil.application))

        SDKTrasParams.applyTrialConfig(req.roleID, req.roleState, req.transmissionConfig)

        return if (pendantError != null || wallpaperError != null) {
            // The lock wallpaper is set in the same setWallpaper call as the desktop one, so its
            // error is the desktop wallpaper error whenever lock was requested at all.
            onSetFeatureFailed(req, pendantError, wallpaperError, if (req.lockWallpaper != 0) wallpaperError else null)
        } else {
            onSetFeatureOk(req)
        }
    }

    private fun hasEnableOtherFeature(req: SetFeatureRequest): Boolean {
        return req.callShow == 1 || req.desktopWallpaper == 1 || req.lockWallpaper == 1
    }

    private fun hasEnableWallpaperOrPendant(req: SetFeatureRequest): Boolean {
        return req.desktopWallpaper == 1 || req.pendant == 1
    }

    private fun hasEnableWpFeature(req: SetFeatureRequest): Boolean {
        return req.desktopWallpaper == 1
    }

    private fun hasOnOptionInReq(req: SetFeatureRequest): Boolean {
        return req.pendant == 1 || req.lockWallpaper == 1 || req.callShow == 1 || req.desktopWallpaper == 1
    }

    private fun isAndroid10OrOlder(): Boolean {
        // True for API levels below 30 (R), that is, Android 10 and older.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R
    }

    private fun isWallpaperRunning(): Boolean {
        return IWallpaperApi.get().isRunning()
    }

    /**
     * Takes a snapshot of the saved role id and whether the wallpaper was running, and stops the
     * wallpaper only if the request turns on the wallpaper or pendant and a wallpaper is running.
     * restorePreviousState uses this snapshot afterwards.
     */
    private fun killProcessForRequest(req: SetFeatureRequest): AppServiceState {
        Logger2.d(TAG, "killProcessForRequest()")
        val currentState = AppServiceState()
        val context = ContextUtil.application

        //save current running state.
        currentState.setRoleId(SpUtils.getRoleId())
        val wallpaperEnabled = hasEnableWallpaperOrPendant(req)

        if (wallpaperEnabled && isWallpaperRunning()) {
            currentState.wallpaperIsRunning = true
            Logger2.d(TAG, "killProcessForRequest: stopWallpaper")
            IWallpaperApi.get().stopWallpaper(context, "SdkApi killProcessForRequest")
            Logger2.d(TAG, "killProcessForRequest: stopWallpaper done")
        }
        return currentState
    }

    private fun launchPendant(roleId: Int) {
        val startPendantOption = StartPendantOption(true, true, roleId, true)
        PendantApi2.PROVIDER.get().startPendant(
            ContextUtil.application,
            "SdkApi launchPendant",
            startPendantOption
        )
    }

    private fun newRoleIdInRequest(req: SetFeatureRequest, currentRoleId: Int): Boolean {
        Logger2.d(TAG, "newRoleIdInRequest ? req.roleID=" + req.roleID + ", currentRoleId=" + currentRoleId)
        return req.roleID == 0 && req.roleID != currentRoleId
    }

    private fun newRoleVersionInRequest(req: SetFeatureRequest): Boolean {
        val resId = 1
        val currentVersion = RoleResManager.instance.getResVersion(req.roleID, resId)
        Logger2.d(TAG, "newRoleVersionInRequest: ${req.roleVersion}!=$currentVersion ??")
        return req.roleVersion != 0 && req.roleVersion != currentVersion
    }

    /**
     * Returns error 30009 with a toast only when the pendant, desktop wallpaper and lock wallpaper
     * were all requested and all failed. Example: the pendant fails but the wallpaper succeeds, so
     * the result is a plain ok with no toast and the failure appears only in the log.
     */
    private fun onSetFeatureFailed(
        req: SetFeatureRequest,
        pendantError: Exception?,
        wallpaperError: Exception?,
        lockError: Exception?
    ): SdkResponse {
        Logger2.i(TAG, "handleFeatureSetRequest: not fully success")
        val msg = getToastAsPmDefined(pendantError, wallpaperError, lockError)
        return if (req.pendant != 0 && pendantError != null
            && req.desktopWallpaper != 0 && wallpaperError != null
            && req.lockWallpaper != 0 && lockError != null
        ) {
            //挂件、桌面壁纸和锁屏壁纸全部设置失败时，返回错误并弹窗提示
            SdkResponse.errorWithToast(
                30009,
                msg
            )
        } else {
            Logger2.i(
                TAG,
                "handleFeatureSetRequest: not all success but return ok. see logs. "
            )
            SdkResponse.ok()
        }
    }

    /**
     * Below Android R with the desktop wallpaper on, toggleDeskWallpaper only saved a pending
     * request, so a plain ok is returned without the success toast.
     */
    private fun onSetFeatureOk(req: SetFeatureRequest): SdkResponse {
        return if (hasEnableWpFeature(req) && isAndroid10OrOlder()) {
            Logger2.d(TAG, "handleFeatureSetRequest: 稍后显示 toast")
            SdkResponse.ok();
        } else {
            Logger2.d(TAG, "handleFeatureSetRequest: schedule show toast..")
            val msg = ContextUtil.application.getString(R.string.sdk_success);
            SdkResponse.okWithToast(msg)
        }
    }

    /**
     * Restarts the wallpaper that killProcessForRequest stopped, but only if the request did not
     * turn the desktop wallpaper off and nothing is running now. Example on R+: desktopWallpaper=1
     * but setWallpaper threw, so preState.wallpaperIsRunning is true and nothing is running, and
     * setWallpaper is retried for req.roleID with last argument 4.
     */
    private fun restorePreviousState(req: SetFeatureRequest, preState: AppServiceState) {
        Logger2.d(TAG, "restorePreviousState() called with preState = $preState")
        if (!hasEnableWallpaperOrPendant(req)) {
            Logger2.i(TAG, "restorePreviousState: 请求参数中关闭了壁纸和挂件,无需恢复")
        } else {
            Logger2.d(TAG, "restorePreviousState: do recover")
            val context = ContextUtil.application
            if (preState.wallpaperIsRunning && req.desktopWallpaper != -1) {
                if (!IWallpaperApi.get().isRunning()) {
                    Logger2.d(TAG, "restorePreviousState: 还原壁纸运行状态 turn on wallpaper")
                    if (!isAndroid10OrOlder()
                        && req.roleID > 0
                    ) {
                        val isLockWallpaper = req.lockWallpaper == 1
                        IWallpaperApi.get().setWallpaper(
                            context, req.roleID,
                            isLockWallpaper, 4
                        )
                    }
                }
            }
        }
    }

    /**
     * Saves role info only for requests with a switch on and non-negative role id and version. A
     * missing user is logged and skipped, and errors from saveRole are logged and swallowed so
     * they never fail the request.
     */
    private fun saveOrUpdateRoleInfoIfExist(req: SetFeatureRequest) {
        if (hasOnOptionInReq(req)) {
            if (req.roleVersion >= 0 && req.roleID >= 0) {
                val user = AppRuntime.getInstance().saveOrUpdateRoleInfoIfExist(req.roleID)
                if (user == null) {
                    Logger2.e(TAG, "saveOrUpdateRoleInfoIfExist: ILLEGAL STATE ERROR currentUser.accountID not exist?")
                    return
                }
                try {
                    AppRuntime.getInstance().saveRole(user, req.roleID, req.roleVersion)
                } catch (e: Throwable) {
                    Logger2.e(TAG, "saveRoleVersionsIfExist: ", e)
                }
            } else {
                Logger2.e(
                    TAG,
                    "saveOrUpdateRoleInfoIfExist: LOGIC ERROR invalid param " + req.roleVersion + " " + req.roleID
                )
            }
        } else {
            Logger2.d(TAG, "saveOrUpdateRoleInfoIfExist: return directly.")
        }
    }


    private fun saveOrUpdateUserInfo(req: SetFeatureRequest) {
        AppRuntime.getInstance().saveOrUpdateUserInfo(req.accountID, req.openId, req.roleID, req.roleVersion)
    }

    /**
     * Rejects the request if the pendant is not running, if the last recorded perform time is
     * under 1000 ms ago, or if the IPC service is absent; otherwise it sends PENDANT_SHOW.
     * Example: last perform at 10000 ms and now at 10600 ms gives 600 < 1000, so ReqRejectErr
     * 10002 is thrown.
     */
    private fun showPendantNextAnim(app: AppContext): SdkResponse {
        Logger2.d(TAG, "showPendantNextAnim")
        if (!checkPendantRunning()) {
            throw IllgalStateErr("挂件服务未运行或正在开启")
        }
        val lastTime = SpUtils.getLastPendantPerformTime()
        if (System.currentTimeMillis() - lastTime < 1000) {
            Logger2.d(TAG, "showPendantNextAnim: HIGH_FREQUENCY_REQ lastTime=$lastTime")
            throw ReqRejectErr(10002, "1s后才能再次使用")
        }
        if (app.ipcService == null) {
            Logger2.w(TAG, "WARN showPendantNextAnim: ipc service is not started...")
            throw AppInternalErr("ipc service not started. may be restarting")
        }
        app.ipcService!!.notifyProcessEvent("PENDANT_IPC_EVENT", Bundle().apply {
            putString("event_name", "PENDANT_SHOW")
        })

        return SdkResponse.ok()
    }


    /**
     * Called only when desktopWallpaper is non-zero. A value of 1 turns the wallpaper on after
     * checking the role's "wallpaper" folder; any other value, in practice -1, stops the
     * wallpaper.
     */
    private fun toggleDeskWallpaper(req: SetFeatureRequest) {
        val app = ContextUtil.application
        Logger2.d(TAG, "toggleDeskWallpaper() called with: state = ${req.desktopWallpaper}")
        when (req.desktopWallpaper) {
            1 -> {
                val resFolderName = "wallpaper"
                checkResourceFolder(req.roleID, resFolderName)
                // On R and above the wallpaper is set directly, with last argument 5, and the
                // pendant is launched for the same role. Below R only the preview role id and a
                // pending set request are stored in SpUtils.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        val isLockWallpaper = req.lockWallpaper == 1
                        val roleId = req.roleID
                        IWallpaperApi.get().setWallpaper(app, roleId, isLockWallpaper, 5)
                        launchPendant(roleId)
                    } catch (e: Exception) {
                        Logger2.e(TAG, "setFeature: toggleWallpaper", e)
                        throw e
                    }
                } else {
                    val isLockWallpaper = req.lockWallpaper == 1
                    Logger2.i(
                        TAG, "toggleDeskWallpaper: ON, save reqRoleId = " +
                                "${req.roleID},  enable lock = ${req.lockWallpaper}"
                    )
                    SpUtils.setWallpaperPreviewRoleId(req.roleID)
                    SpUtils.savePendingWallpaperSetRequest(req.roleID, isLockWallpaper)
                }
            }

            else -> {
                try {
                    IWallpaperApi.get().stopWallpaper(app, "SdkApi toggleDeskWallpaper AppState is not on")
                } catch (e: Exception) {
                    Logger2.e(TAG, "setFeature: toggleWallpaper", e)
                    throw e
                }
            }
        }
    }

    /**
     * A value of -1 stops the pendant only if it is running. A value of 1 checks the "Pendant"
     * folder, then either switches the running pendant to the role or launches it, which needs
     * overlay permission, otherwise ReqRejectErr 10010. Any other value does nothing.
     */
    private fun togglePendant(req: SetFeatureRequest) {
        Logger2.d(TAG, "togglePendant() called with: req = ${req.pendant}")
        val pendantApi = PendantApi2.PROVIDER.get()
        val context = ContextUtil.application
        when (req.pendant) {
            -1 -> {
                if (ProcessUtil.isPendantRunning(context, SpUtils.isCheckPlocy())) {
                    Logger2.d(TAG, "togglePendant: kill pendant")
                    // The no-disturb and pendant-enabled flags are written before the stop, start
                    // or switch call, so they are already updated even if that call throws.
                    SpUtils.setNoDisturbState(false)
                    SpUtils.setPendantEnabled(false)
                    pendantApi.stopPendant(
                        "sdk off",
                        StopPendantOption(true)
                    )
                }
            }

            1 -> {
                val resFolderName = "Pendant"
                checkResourceFolder(req.roleID, resFolderName)
                if (ProcessUtil.isPendantRunning(context, SpUtils.isCheckPlocy())) {
                    Logger2.d(TAG, "togglePendant: change role=${req.roleID}")
                    SpUtils.setNoDisturbState(true)
                    SpUtils.setPendantEnabled(true)
                    pendantApi.sendEvent(req.roleID, "SdkApitogglePendant")
                } else {
                    Logger2.d(TAG, "togglePendant: 启动挂件角色Id=${req.roleID}")
                    if (Settings.canDrawOverlays(context)) {
                        SpUtils.setNoDisturbState(true)
                        SpUtils.setPendantEnabled(true)
                        launchPendant(req.roleID)
                    } else {
                        throw ReqRejectErr(10010, "无悬浮窗权限")
                    }
                }
            }
        }
    }

    /**
     * A null request resets all three fields to 0, 0 and "".
     */
    private fun updateLastReq(validReq: SetFeatureRequest?) {
        if (validReq == null) {
            lastSuccessRoleId = 0
            lastSuccessRoleVersion = 0
            lastReqPkg = ""
        } else {
            lastSuccessRoleId = validReq.roleID
            lastSuccessRoleVersion = validReq.roleVersion
            lastReqPkg = validReq.callingPkg
        }
    }

    /**
     * Proves the stored secret fits the role's video by decrypting the first block of one video in
     * <externalFilesDir>/<roleId>/wallpaper/video. The secret is split on "," into a key (index 0)
     * and an IV (index 1).
     */
    private fun validateSecretOfRole(roleId: Int) {
        val context = ContextUtil.application
        val secrets = IWallpaperApi.get().getVideoDecryptKey(roleId)
        val keyAndIvStr = secrets.split(",")
        val roleVideoDir = File(context.getExternalFilesDir(null).toString() + "/" + roleId + "/wallpaper/video")
        if (!roleVideoDir.exists() || !roleVideoDir.isDirectory) {
            throw FileNotFoundException("roleVideoDir not exist?? " + roleVideoDir.absolutePath)
        }

        val videoFiles = roleVideoDir.listFiles()
        if (videoFiles == null || videoFiles.isEmpty()) {
            throw FileNotFoundException("roleVideoDir is empty?? " + roleVideoDir.absolutePath)
        }
        // Takes the last .mp4 or .webm entry in listFiles order; File.listFiles gives no
        // guaranteed order, so which video gets tested can vary.
        val haveSupportExt = videoFiles.lastOrNull { it.name.endsWith(".mp4") || it.name.endsWith(".webm") }
        if (haveSupportExt == null || !haveSupportExt.exists() || haveSupportExt.isDirectory) {
            throw FileNotFoundException("no video file found in roleVideoDir ?? " + roleVideoDir.absolutePath)
        }
        // A secret with no comma makes keyAndIvStr[1] throw inside this try, so it also ends as
        // ReqRejectErr 10006. The FileNotFoundExceptions above are not wrapped and leave
        // setFeature unchanged.
        try {
            AesUtil.decryptFirstBlock(haveSupportExt, keyAndIvStr[0], keyAndIvStr[1])
        } catch (e: Exception) {
            Logger2.e(TAG, "validateSecret: ", e)
            throw ReqRejectErr(10006, "test decrypt video file err " + e.message)
        }
    }

    @Synchronized
    fun getAppStatus(pkg: String, param: String?): SdkResponse {
        // Reloads the runtime state as a JSON string, parses it into AppState with Gson and wraps
        // it with code 0. Errors are logged and rethrown unchanged.
        return try {
            val gson = Gson()
            val appStateJson = AppRuntime.getInstance().reload()
            val res = gson.fromJson(appStateJson, AppState::class.java)
            val resp = AppStateResponse(0, res)
            Logger2.d(TAG, "getAppState: $resp")
            resp
        } catch (e: Throwable) {
            Logger2.e(TAG, "getAppState: ", e)
            throw e
        }
    }


    @Synchronized
    fun getCta(pkg: String, param: String?): SdkResponse {
        // Returns the stored CTA flag as {"ctaState": value} with code 0.
        val ctaState = SpUtils.isCheckPlocy()
        Logger2.i(TAG, "getCta value : $ctaState")
        val json = JSONObject().put("ctaState", ctaState)
        return SdkResponse(0, json.toString())
    }

    /**
     * Not synchronized. It needs a running pendant and a parsable argument, then forwards show and
     * pkg as an ON_APP_SWITCH event. When the IPC service is null the event is silently dropped,
     * yet ok is still returned.
     */
    fun onAppSwitch(pkg: String, param: String?): SdkResponse {
        Logger2.d(TAG, "onAppSwitch: $param")
        if (!checkPendantRunning()) {
            throw IllgalStateErr("挂件服务未运行或正在开启")
        }
        if (param == null) {
            throw ReqRejectErr(10004, "args is null")
        }
        var req: OnAppSwitchReq
        try {
            req = OnAppSwitchReq.parse(param)
        } catch (e: Throwable) {
            throw ReqRejectErr(10004, "parse args as json failed " + e.message)
        }
        val app = ContextUtil.initializer
        val extData = Bundle().apply {
            putString("event_name", "ON_APP_SWITCH")
            putBoolean("show", req.show)
            putString("pkg", req.pkg)
        }
        Logger2.d(TAG, "onAppSwitch: notifyProcessEvent ${req.show}")
        if (app.ipcService == null) {
            Logger2.w(TAG, "onAppSwitch: app ipc service not started yet.........}")
        }
        app.ipcService?.notifyProcessEvent("PENDANT_IPC_EVENT", extData)

        return SdkResponse.ok()
    }

    @Synchronized
    fun perform(pkg: String, param: String?): SdkResponse {
        return showPendantNextAnim(ContextUtil.initializer)
    }

    /**
     * A blank secret is skipped. Otherwise it is stored for the role, and any failure becomes
     * AppInternalErr. setFeature calls this before validateSecretOfRole, which reads the key back
     * through getVideoDecryptKey.
     */
    @Throws(CodedException::class)
    fun saveSecret(req: SetFeatureRequest) {
        val secret = req.sct
        if (secret.isNullOrBlank()) {
            return
        }
        try {
            Logger2.d(TAG, "saveSecret..")
            IWallpaperApi.get().saveVideoInfo(req.roleID, secret)
        } catch (e: Throwable) {
            throw AppInternalErr("setFeature save secret error", e)
        }
    }

    @Synchronized
    fun setCta(pkg: String, param: String?): SdkResponse {
        // Only null or empty input is rejected with 10004; exceptions thrown by
        // ThemeCtaStateReq.parse reach the caller unwrapped.
        if (param.isNullOrEmpty()) {
            throw ReqRejectErr(10004,"非法参数：空参")
        }
        val req = ThemeCtaStateReq.parse(param)
        Logger2.i(TAG, "setCta value : ${req.themeCtaState}")
        SpUtils.setCheckPlocy(req.themeCtaState)
        return SdkResponse.ok()
    }

    @Synchronized
    fun setFeature(pkg: String, param: String?): SdkResponse {
        // The order matters. Resources are copied first because validation reads the video files
        // on disk. The secret is saved before validation, which reads it back. The wallpaper is
        // stopped only after validation passes, so a rejected request leaves a running wallpaper
        // alone. The snapshot from killProcessForRequest is passed on so the wallpaper can be
        // restored.
        val req = checkAndUpdateRequest(pkg, param)
        copyResourceIfFoundPathInReq(req)
        saveSecret(req)
        if (hasEnableWpFeature(req)) {
            validateSecretOfRole(req.roleID)
        }
        val statePre = killProcessForRequest(req)
        saveOrUpdateUserInfo(req)

        return handleFeatureSetRequest(pkg, req, statePre)
    }

    /**
     * A null argument returns ok without changing anything. A missing "packages" key makes
     * getString throw, which becomes ReqRejectErr 10004. The value is stored exactly as sent.
     */
    fun setShowPendantWhiteList(pkg: String, param: String?): SdkResponse {
        try {
            if (param != null) {
                val jsonObj = JSONObject(param)
                val packages = jsonObj.getString("packages")
                if (packages != null) {
                    Logger2.i(TAG, "setShowPendantWhiteList: $packages")
                    SpUtils.setPendantLockscrWhitePkg(packages)
                }
            }
        } catch (e: Throwable) {
            Logger2.e(TAG, "setShowPendantWhiteList: " + e.message)
            throw ReqRejectErr(10004, "invalid packages json")
        }
        return SdkResponse.ok()
    }
}
