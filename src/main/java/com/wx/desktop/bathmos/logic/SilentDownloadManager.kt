/*
 * Runs background ("silent") resource downloads. It decides whether downloading may run from a
 * stored switch, Wi-Fi, the charging state and a cloud JSON config, then asks the server which
 * role, common, festival and story resources changed, and starts DownloadService with that list.
 * handleResList takes such a list and routes each entry by resType, either to ResUpdateManager or
 * directly onto the IDownloadApi queue. Finished zip archives are unpacked and then deleted. The
 * only mutable field of its own is lastCheckTime, which throttles server checks on screen-off.
 * Most work is launched on the initializer's coroutine scope, so callers return before it
 * finishes.
 */
package com.wx.desktop.bathmos.logic

import android.content.Intent
import androidx.annotation.WorkerThread
import app.codec.CodecCapabilityTester
import app.datastore.PreferenceUtil
import app.download.DownloadItem
import app.util.FileUtils
import app.util.GsonUtil
import app.util.ProcessUtil
import app.util.ZipUtil
import app.util.isNotNullOrBlank
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest
import com.misadex.download.logic.exception.TaskNotFoundException
import com.google.gson.Gson
import com.wx.desktop.api.bathmos.model.ResUpdateDetail
import com.wx.desktop.api.bathmos.model.ResourceConfig
import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.bathmos.ui.broadcast.SystemStateReceiver
import com.wx.desktop.bathmos.ui.service.DownloadService
import com.wx.desktop.common.bean.PublicTemporary
import com.wx.desktop.common.resupdate.ResData
import com.wx.desktop.common.resupdate.ResUpdateManager
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.BatteryHelper
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.request.ResourceUpdateCheckReq
import com.wx.desktop.core.httpapi.request.RoleResDetail
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import logging.Logger3
import provider.SilentDownloader
import java.io.File

/**
 * Each instance has its own ResUpdateManager and lastCheckTime, so the screen-off throttling only
 * holds within one instance.
 */
class SilentDownloadManager : SilentDownloader {
    companion object {
        private const val TAG = "SilentDownloadProvider"
        /**
         * 30 * 60 * 1000 = 1,800,000 ms. This is the fallback interval when the cloud config's
         * intervalTime cannot be read.
         */
        private const val INTERVAL_TIME_MS: Long = 30 * 60 * 1000L
    }

    /**
     * Set to the time of the last server response in checkRoleResourceUpdate. While it is 0, the
     * elapsed time in handleScreenOff is the whole current epoch time, so the next allowed
     * screen-off counts as overdue and queries the server.
     */
    private var lastCheckTime: Long = 0L
    /**
     * Used by downloadCommonRes and by handleResListBean for role and common downloads, and
     * destroyed in pauseAllDownload.
     */
    private val resUpdateManager = ResUpdateManager()

    override fun continueDownload() {
        // Resumes on the shared scope, so this returns before the downloader has resumed anything.
        ContextUtil.getInitializer().getScope().launch {
            IDownloadApi.getInstance().resumeAll()
        }
    }

    override fun pauseAllDownload() {
        Logger3.i(TAG, "pauseAllDownload() called")
        // Pausing is launched asynchronously, while destroy and the receiver unregister below run
        // at once on the caller's thread, so they can finish before the pause does.
        ContextUtil.getInitializer().getScope().launch {
            IDownloadApi.getInstance().pauseAll()
        }
        resUpdateManager.destroy()
        // Matches the register call in handleResList, which is where the receiver is added.
        SystemStateReceiver.unregister(ContextUtil.getContext())
    }

    override fun unzipFilesForDownloadItems(downloadItems: List<DownloadItem>) {
        Logger3.i(TAG, "unzipFilesForDownloadItems开始解压文件")
        // Items are unpacked one after another inside one coroutine. An exception on one item is
        // logged and the loop moves on to the next.
        ContextUtil.getInitializer().getScope().launch {
            downloadItems.forEach {
                val savePath = it.savePath
                Logger3.d(TAG, "unzipDownloadFiles: $savePath")
                val file = File(savePath)
                try {
                    // Picks the target: the item's own unzipPath when set, otherwise the archive's
                    // folder. For example, savePath /a/b/c.zip unpacks into /a/b.
                    if (it.unzipPath.isNullOrEmpty()) {
                        val parentDir = file.parentFile
                        if (parentDir != null) {
                            ZipUtil.unzip(file, parentDir.path)
                        } else {
                            // Fallback that cuts the path at its last slash when File reports no
                            // parent.
                            val unzipPath = savePath.substring(0, savePath.lastIndexOf("/"))
                            ZipUtil.unzip(file, unzipPath)
                        }
                    } else {
                        ZipUtil.unzip(file, it.unzipPath!!)
                    }
                    // Reached only when unzip returned normally, so an archive that failed to
                    // unpack stays on disk.
                    FileUtils.deleteFile(it.savePath)
                } catch (e: Exception) {
                    Logger3.e(TAG, "unzipFilesForDownloadItems解压文件异常", e)
                }
            }
            //更新资源配置资源列表
            PublicTemporary().updateConfig()
        }
    }

    /**
     * Reports back only through callback, using JsBridge.buildResult with code 0 for success and
     * -1 for failure. Any throw in this method (malformed param, missing commonParams, a null save
     * path) becomes a -1 result instead of escaping to the caller.
     */
    override fun downloadCommonRes(param: String, callback: (String) -> Unit) {
        Logger3.i(TAG, "downloadCommonRes() called with: param = $param")
        try {
            val jsonObject = JSONObject(param)
            val commonParams = jsonObject.getJSONObject("commonParams")
            val json = commonParams.toString()
            // ResData is built from the commonParams object alone. The save path is then always
            // replaced by the value from ResUpdateManager.getSavePath, and the !! makes a null
            // there throw into the catch below.
            val resData = GsonUtil.gson.fromJson(json, ResData::class.java)
            //设置保存路径
            resData.savaPath =
                ResUpdateManager.getSavePath(resData.type, 0)!!
            // All three values must be present before any download is queued; otherwise the
            // callback gets -1 at once.
            if (resData.url.isEmpty() || resData.md5.isNullOrEmpty() || resData.savaPath.isEmpty()) {
                callback(JsBridge.buildResult(-1, "url or savaPath or md5 is empty"))
                return
            }

            // The callback fires later, from the listener, once the download ends.
            resUpdateManager.downloadCommonRes(resData, object : DownloadListener {
                override fun getPriority(): Int {
                    return 1
                }

                override fun onSuccess(downloadId: String) {
                    Logger3.i(TAG, "success id=$downloadId")
                    callback(JsBridge.buildResult(0, "download success"))
                }

                override fun onError(downloadId: String, errorMessage: String, errorType: Int) {
                    // The type is written after a minus sign, so errorType 3 yields "fail
                    // type=-3".
                    callback(JsBridge.buildResult(-1, "fail type=-$errorType"))
                }

            })
        } catch (e: Throwable) {
            callback(
                JsBridge.buildResult(
                    -1,
                    "调用downloadCommonRes错误：${e.message}"
                )
            )
        }
    }

    override fun handleScreenOff() {
        ContextUtil.getInitializer().getScope().launch {
            // The interval is re-read from the cloud config on every call. Example: the default
            // "30" gives 1,800,000 ms, so a check 10 minutes (600,000 ms) ago is not overdue.
            val checkIntervalTIme = (System.currentTimeMillis() - lastCheckTime) > readIntervalTime()
            Logger3.i(TAG, "checkIntervalTime状态为：$checkIntervalTIme")
            // Uses the screen-off rules: switch on, charging and Wi-Fi all required.
            if (isDownloadAllowed(true)) {
                if (checkIntervalTIme) {
                    Logger3.i(TAG, "间隔时间大于30分钟，请求服务器")
                    // Overdue path: asks the server. The service is started only if the response
                    // lists resources.
                    checkRoleResourceUpdate()
                } else {
                    Logger3.i(TAG, "间隔时间小于30分钟")
                    // Not overdue: starts the service without an update list.
                    startDownloaderService()
                }
            }
        }
    }

    override fun stopDownloaderService(reason: String) {
        Logger3.i(TAG, "stopDownloaderService原因是:$reason")
        val init = ContextUtil.getContext()
        // The running check means stopService is only called when DownloadService is present.
        val back = ProcessUtil.isServiceRunning(init, DownloadService::class.java.getName())
        if (!back) {
            Logger3.i(TAG, "DownloadService不存在")
            return
        }
        val intent = Intent(init, DownloadService::class.java)
        init.stopService(intent)
    }

    /**
     * Starts the service with no extras. Any exception from startService is only logged.
     */
    fun startDownloaderService() {
        val application = ContextUtil.getContext()
        try {
            Logger3.i(TAG, "startDownloaderService")
            val intent = Intent(application, DownloadService::class.java)
            application.startService(intent)
        } catch (e: Exception) {
            Logger3.e(TAG, " startServiceForRestart error " + e.message)
        }
    }

    /**
     * Copies into an ArrayList because putParcelableArrayListExtra takes that type. The service
     * receives the list under the key "updateList".
     */
    private fun startDownloadService(resUpdateDetailList: List<ResUpdateDetail>) {
        try {
            val app = ContextUtil.getContext()
            val intent = Intent(app, DownloadService::class.java)
            val arrayList = ArrayList<ResUpdateDetail>()
            arrayList.addAll(resUpdateDetailList)
            intent.putParcelableArrayListExtra("updateList", arrayList)
            app.startService(intent)
            Logger3.i(TAG, "服务启动了")
        } catch (e: Exception) {
            Logger3.e(TAG, " startServiceForDownload error " + e.message)
        }
    }

    private suspend fun checkRoleResourceUpdate() {
        try {
            Logger3.d(TAG, "checkRoleResourceUpdate ")

            // Builds the request, then sends it as a string map through the initializer's HTTP
            // API.
            val createCheckResourceUpdateReq = createCheckResourceUpdateReq()
            val checkResourceUpdateReqMap: HashMap<String, String> =
                createCheckResourceUpdateReq.toHashMap()
            Logger3.d(TAG, "checkRoleResourceUpdate ${checkResourceUpdateReqMap["data"]}")
            val resApi = ContextUtil.getInitializer().getHttpApi()
            val res = resApi.checkRoleResourceUpdate(checkResourceUpdateReqMap)
            // Stamped only after the call returns. A thrown request leaves lastCheckTime as it
            // was, so the next allowed screen-off tries again, while an empty answer still counts
            // as a check.
            lastCheckTime = System.currentTimeMillis()
            if (res.resList.isNullOrEmpty()) {
                Logger3.e(TAG, "checkRoleResourceUpdate 目前没有需要更新的资源")
                return
            } else {
                Logger3.i(TAG, "checkRoleResourceUpdate 更新资源：$res")
                startDownloadService(res.resList!!)
            }
        } catch (t: Throwable) {
            Logger3.e(TAG, "checkRoleResourceUpdate", t)
            return
        }
    }

    /**
     * Two rule sets apply. With the screen off, the stored switch, charging and Wi-Fi are all
     * required. With the screen on, the switch is not consulted; instead the cloud pause flag must
     * be off, Wi-Fi must be connected, and the device must be charging or above the cloud minimum
     * battery level.
     */
    override fun isDownloadAllowed(isScreenOff: Boolean): Boolean {
        //是否静默下载
        val isSilentDownloadOpen = PreferenceUtil.getBoolean("isSilentDownloadOpen", false)
        //是否wifi连接
        val isWifiConnected = ContextUtil.getInitializer().getNetworkMonitor().isWifiConnected()
        // Both values are read before branching, so Wi-Fi is queried even when an earlier check
        // already fails.
        if (isScreenOff) {
            if (!isSilentDownloadOpen) {
                Logger3.i(TAG, "静默下载开关未打开")
                return false
            }
            if (!BatteryHelper.getInstance().isBatteryCharging()) {
                Logger3.i(TAG, "isPowerConnect状态为false")
                return false
            }
            if (!isWifiConnected) {
                Logger3.i(TAG, "isWifeConnect状态为false")
                return false
            }
        } else {
            if (isScreenOnPauseDownload()) {
                Logger3.i(TAG, "云控配置打开了亮屏暂停")
                return false
            }
            if (!isWifiConnected) {
                Logger3.i(TAG, "wifi中断暂停下载")
                return false
            }
            // Fails only when both are false. Example: not charging, battery 65, minimum 70
            // returns false.
            if (!BatteryHelper.getInstance().isBatteryCharging() && !isBatteryAboveMinimum()) {
                Logger3.i(TAG, "充电停止并且电量低于云控配置的最低电量 中断下载")
                return false
            }
        }

        return true
    }

    /**
     * getBoolean throws on a missing or non-boolean key. That case and any other parse error yield
     * false, meaning "do not pause".
     */
    private fun isScreenOnPauseDownload(): Boolean {
        val jsonString = getCloudDownloadConfig()
        var isScreenOnPauseDownload: Boolean
        try {
            val jsonObject = JSONObject(jsonString)
            isScreenOnPauseDownload = jsonObject.getBoolean("is_screenOn_pause_download")
            Logger3.i(TAG, "is_screenOn_pause_download参数为：$isScreenOnPauseDownload")
        } catch (e: JSONException) {
            Logger3.e(TAG, "checkCloudDownloadConfig:" + e.message)
            return false
        }
        return isScreenOnPauseDownload
    }

    /**
     * optString returns "" for a missing key, and "".toInt() throws, so the method returns false.
     * The comparison is strict: battery 70 with minimum 70 gives false, and 71 gives true.
     */
    private fun isBatteryAboveMinimum(): Boolean {
        val jsonString = getCloudDownloadConfig()
        val minimumBatteryLimitationInt: Int
        val batteryInt: Int
        try {
            val jsonObject = JSONObject(jsonString)
            val minimumBatteryLimitation = jsonObject.optString("minimum_battery_limitation")
            minimumBatteryLimitationInt = minimumBatteryLimitation.toInt()
            batteryInt = BatteryHelper.getInstance().getBatteryPercent()
            Logger3.i(
                TAG,
                "minimumBatteryLimitation 等于：$minimumBatteryLimitationInt ,getBatteryInt()等于：$batteryInt"
            )
        } catch (e: Exception) {
            Logger3.e(TAG, "checkCloudDownloadConfig:" + e.message)
            return false
        }
        return batteryInt > minimumBatteryLimitationInt
    }

    /**
     * Converts minutes to milliseconds. Example: "30" gives 60 * 1000 * 30 = 1,800,000. A missing
     * or non-numeric value falls back to INTERVAL_TIME_MS.
     */
    private fun readIntervalTime(): Long {
        val jsonString = getCloudDownloadConfig()
        val readIntervalTime: Long
        try {
            val jsonObject = JSONObject(jsonString)
            // 获取intervalTime
            val intervalTimeString = jsonObject.getString("intervalTime")
            Logger3.i(TAG, "IntervalTimeString 等于：$intervalTimeString")
            readIntervalTime = 60 * 1000 * intervalTimeString.toLong()
        } catch (e: Throwable) {
            Logger3.e(TAG, "checkCloudDownloadConfig:" + e.message)
            return INTERVAL_TIME_MS
        }
        return readIntervalTime
    }

    /**
     * The inline JSON is only the default used when SILENT_DOWNLOAD_FUNCTION was never stored. All
     * three config readers re-read and re-parse it on every call.
     */
    private fun getCloudDownloadConfig(): String {
        val json =
            "{\"minimum_battery_limitation\":\"70\",\"is_screenOn_pause_download\":false,\"is_screenOff_start_download\":true,\"intervalTime\":\"30\"}"
        return PreferenceUtil.getString("SILENT_DOWNLOAD_FUNCTION", json)
    }

    /**
     * Collects what the client already has: the common version, the festival resource list, the
     * codec test result, and one RoleResDetail per role.
     */
    private fun createCheckResourceUpdateReq(): ResourceUpdateCheckReq {
        val req = ResourceUpdateCheckReq()
        val roleResManager = RoleResManager
        req.version3 = roleResManager.getCommonVersion();
        req.version4 = getFestivalResources()
        req.resSplitType = (
            CodecCapabilityTester(ContextUtil.getContext()).getTestResultInt()
        );
        // Roles come from this plan's daily roles. Only when that list is missing or empty does
        // the single stored role id get used.
        val roleChangePlan = ContextUtil.getInitializer().getChangeRoleRepo().findPlanByType(2)
        var dailyRoleDetail = roleChangePlan?.dailyRoles

        if (dailyRoleDetail == null) {
            dailyRoleDetail = emptyList()
        }
        Logger3.i(TAG, "createCheckResourceUpdateReq dailyRoleDetail = $dailyRoleDetail");
        if (dailyRoleDetail.isEmpty()) {
            val roleId = SpUtils.getRoleId()
            // With no valid stored role, the request goes out with an empty roles list but keeps
            // the common and festival fields.
            if (roleId <= 0) {
                return req
            }
            val roleResDetail = RoleResDetail()
            roleResDetail.roleID = roleId
            // Queried with 1 and 2, the same numbers handleResListBean uses as resType for the
            // first.zip and second.zip role archives.
            roleResDetail.version1 = roleResManager.getResVersion(roleId, 1)
            roleResDetail.version2 = roleResManager.getResVersion(roleId, 2)
            Logger3.i(TAG, "createCheckResourceUpdateReq single Role：$roleId");
            req.roles.add(roleResDetail)
        } else {
            for (dailyRole in dailyRoleDetail) {
                // Daily-plan entries with a non-positive role id are skipped rather than sent.
                if (dailyRole.roleID <= 0) {
                    continue
                }
                val roleResDetail = RoleResDetail()
                roleResDetail.roleID = dailyRole.roleID
                roleResDetail.version1 = roleResManager.getResVersion(dailyRole.roleID, 1)
                roleResDetail.version2 = roleResManager.getResVersion(dailyRole.roleID, 2)
                req.roles.add(roleResDetail)
            }
        }
        Logger3.i(TAG, "createCheckResourceUpdateReq：$req");
        return req
    }

    //处理资源列表
    override fun handleResList(updateList: List<ResUpdateDetail>) {
        // Registers the system-state receiver before processing, even for an empty list. Each
        // entry is then handled in order on the calling thread.
        Logger3.i(TAG, " handleResList  size=" + updateList.size)
        SystemStateReceiver.register(ContextUtil.getContext())
        updateList.forEach {
            handleResListBean(it)
        }
    }

    override fun setSilentDownloadOpen(isOpen: Boolean) {
        // Turning the switch off clears lastCheckTime, so after it is switched on again the next
        // allowed screen-off queries the server at once. Turning it on leaves the timestamp alone.
        if (!isOpen) {
            lastCheckTime = 0L
        }
        PreferenceUtil.putBoolean("isSilentDownloadOpen", isOpen)
    }

    @Throws(JSONException::class)
    override fun setSilentDownloadState(param: String, callback: (String) -> Unit) {
        val json = JSONObject(param)
        val boolean: Boolean = json.optBoolean("isSilentDownloadOpen")
        PreferenceUtil.putBoolean("isSilentDownloadOpen", boolean)
        Logger3.i(TAG, "小窝修改静默状态的状态值为：silentDownloadState $boolean")
        if (!boolean) {
            lastCheckTime = 0L;
        }
        val ret = JSONObject()
        ret.put("code", 0)
        ret.put("state", boolean)
        callback(ret.toString())
    }

    /**
     * Replies with code 0 and the stored switch, which is false when it was never set.
     */
    @Throws(JSONException::class)
    override fun getSilentDownloadState(callback: (String) -> Unit) {
        val retData = PreferenceUtil.getBoolean("isSilentDownloadOpen", false)
        val json = JSONObject()
        json.put("code", 0)
        json.put("silentDownloadState", retData)
        Logger3.d(TAG, "silentDownloadState get=$retData");
        callback(json.toString())
    }

    override fun getLimitationState(callback: (String) -> Unit) {
        // The check runs on the shared scope, and the callback is always delivered on the main
        // dispatcher.
        ContextUtil.getInitializer().getScope().launch {
            val isOpen = PreferenceUtil.getBoolean("isSilentDownloadOpen", false)
            val isNeedDownload = isBathMosNeedSilentDownload(isOpen)
            Logger3.i(TAG, "小窝能静默下载状态为：$isNeedDownload")
            val jsonRet = JSONObject()
            jsonRet.put("code", 0)
            jsonRet.put("limitationState", isNeedDownload)
            withContext(Dispatchers.Main) {
                Logger3.i(TAG, "getLimitationState invoke callback.")
                callback(jsonRet.toString())
            }
        }
    }

    /**
     * Unlike the screen-on branch of isDownloadAllowed, this ignores the cloud pause flag. It
     * requires the switch and Wi-Fi, and then either charging or a battery above the minimum.
     */
    @WorkerThread
    fun isBathMosNeedSilentDownload(isSilentDownloadOpen: Boolean): Boolean {
        // isSilentDownloadOpen 是否静默开启了
        if (!isSilentDownloadOpen) {
            Logger3.i(TAG, "isBathMosNeedSilentDownload:小窝静默开关未打开")
            return false
        }
        val init = ContextUtil.getInitializer()
        // isWifeConnect是wifi连接
        val isWifeConnect = init.getNetworkMonitor().isWifiConnected()
        if (!isWifeConnect) {
            Logger3.i(TAG, "isBathMosNeedSilentDownload:wifi未链接")
            return false
        }
        // 是否充电中
        val isBatteryCharging = BatteryHelper.getInstance().isBatteryCharging()
        var needDownload = true
        if (isBatteryCharging) {
            Logger3.i(TAG, "isBathMosNeedSilentDownload:充电中")
        } else {
            //没有充电需要监测电量
            needDownload = isBatteryAboveMinimum()
            // The threshold is read from minimum_battery_limitation, whose default is 70.
            Logger3.i(TAG, "isBathMosNeedSilentDownload 未充电 当前电量是否大于百分之70: $needDownload")
        }
        return needDownload
    }

    /**
     * Entries are dropped unless isUpdate is exactly true (null counts as false) and size is
     * present. The rest are routed by resType, and unknown types are only logged.
     */
    private fun handleResListBean(resUpdateDetail: ResUpdateDetail) {
        Logger3.i(TAG, "handleResListBean $resUpdateDetail")
        if (resUpdateDetail.isUpdate != true) {
            Logger3.d(TAG, "handleResListBean: isUpdate=[${resUpdateDetail.isUpdate}]")
            return
        }
        if (resUpdateDetail.size == null) {
            Logger3.e(TAG, "handleResListBean: resListBean.newVersion is null")
            return
        }
        when (resUpdateDetail.resType) {
            // Role archive saved as first.zip in the role's existing directory. If
            // getExistingRoleDirPath returns null, nothing is downloaded.
            1 -> {
                if (resUpdateDetail.roleID == null) {
                    Logger3.e(TAG, "resListBean.roleID is null")
                    return
                }
                if (resUpdateDetail.newVersion == null || resUpdateDetail.downUrl == null) {
                    Logger3.e(TAG, "handleResListBean: resListBean.newVersion or downUrl is null")
                    return
                }
                Logger3.i(TAG, "正在下载1级资源")
                val roleResManager = RoleResManager

                //创建文件夹结构
                val roleDirStr =
                    roleResManager.getExistingRoleDirPath(resUpdateDetail.roleID!!) ?: run {
                        Logger3.e(TAG, "downloadUpdate: getAndCreateRoleDir failed")
                        return
                    }
                val resData = ResData(
                    resUpdateDetail.downUrl!!,
                    roleDirStr + File.separator + "first.zip",
                    resUpdateDetail.checkCode,
                    resUpdateDetail.resType!!,
                    resUpdateDetail.newVersion!!,
                    resUpdateDetail.size!!.toLong()
                )
                //判断是否正在下载
                try {
                    // This request is built from the same url and save path only to obtain an id
                    // for the activity check. If that id is active, the entry is skipped so the
                    // download is not queued twice.
                    val request =
                        DownloadRequest(resData.url, resData.savaPath)
                    val taskId = request.id
                    if (IDownloadApi.getInstance().isTaskActive(taskId)) {
                        Logger3.i(TAG, "handleResListBean: 正在下载中")
                        return;
                    }
                } catch (e: TaskNotFoundException) {
                    //不存在说明还没有下载
                }
                // TaskNotFoundException means no task is known for that id, so control falls
                // through to here and the download starts.
                resUpdateManager.downloadRes(
                    "",
                    "",
                    resUpdateDetail.roleID!!,
                    null,
                    resData
                )
            }

            // Same flow as resType 1, except the archive is saved as second.zip.
            2 -> {
                Logger3.i(TAG, "正在下载2级资源")
                if (resUpdateDetail.roleID == null) {
                    Logger3.e(TAG, " resListBean.roleID is null")
                    return
                }
                if (resUpdateDetail.newVersion == null || resUpdateDetail.downUrl == null) {
                    Logger3.e(TAG, "handleResListBean: resListBean.newVersion or downUrl is null")
                    return
                }
                val roleResManager = RoleResManager

                //创建文件夹结构
                val roleDirStr =
                    roleResManager.getExistingRoleDirPath(resUpdateDetail.roleID!!) ?: run {
                        Logger3.e(TAG, "downloadUpdate: getAndCreateRoleDir failed")
                        return
                    }
                val resData = ResData(
                    resUpdateDetail.downUrl!!,
                    roleDirStr + File.separator + "second.zip",
                    resUpdateDetail.checkCode,
                    resUpdateDetail.resType!!,
                    resUpdateDetail.newVersion!!,
                    resUpdateDetail.size!!.toLong()
                )
                //判断是否正在下载
                try {
                    // Same duplicate check as resType 1.
                    val taskId = DownloadRequest(resData.url, resData.savaPath).id
                    if (IDownloadApi.getInstance().isTaskActive(taskId)) {
                        Logger3.i(TAG, "handleResListBean: 正在下载中")
                        return;
                    }
                } catch (e: TaskNotFoundException) {
                    //不存在说明还没有下载
                }
                resUpdateManager.downloadRes(
                    "",
                    "",
                    resUpdateDetail.roleID!!,
                    null,
                    resData
                )
            }

            3 -> {
                Logger3.i(TAG, "正在下载公共资源")
                // A blank URL, or a missing version or size, only logs a warning.
                if (resUpdateDetail.downUrl.isNotNullOrBlank()
                    && resUpdateDetail.newVersion != null && resUpdateDetail.size != null
                ) {
                    val data = ResUpdateManager.createResData(
                        0,
                        resUpdateDetail.downUrl!!,
                        resUpdateDetail.checkCode,
                        resUpdateDetail.newVersion!!,
                        resUpdateDetail.size!!.toLong(),
                        10
                    )
                    if (data == null) {
                        Logger3.e(TAG, "handleResListBean: resData is null")
                        return
                    }
                    // Queued without a listener, so no result is reported back from here.
                    resUpdateManager.downloadCommonRes(data, null)
                } else {
                    Logger3.w(
                        TAG,
                        "handleResListBean: resListBean.downUrl is null || resListBean.newVersion is null || resListBean.size is null"
                    )
                }

            }

            // Festival packages go to publicTemporary through downloadFiles.
            4 -> {
                Logger3.i(TAG, "正在下载节日资源")
                downloadFiles(resUpdateDetail)
            }

            // Story packages go to the role's favorability folder through downloadFiles.
            5 -> {
                Logger3.i(TAG, "正在下载剧情资源")
                downloadFiles(resUpdateDetail)
            }

            else -> {
                Logger3.w(TAG, "unknown type:${resUpdateDetail.resType}")
            }
        }
    }


    /**
     * Requires a URL, size, checkCode, mounted external storage and an external files directory;
     * otherwise it returns without queueing. The download is enqueued directly on IDownloadApi. On
     * success, the same one-item list is passed to unzipFilesForDownloadItems, which unpacks it
     * and deletes the archive.
     */
    private fun downloadFiles(resUpdateDetail: ResUpdateDetail) {
        if (resUpdateDetail.downUrl.isNullOrEmpty()) {
            Logger3.e(TAG, "downloadFiles: resListBean.downUrl.isNullOrEmpty")
            return;
        }
        if (resUpdateDetail.size == null) {
            Logger3.e(TAG, "downloadFiles: resListBean.size is null")
            return;
        }
        if (resUpdateDetail.checkCode == null) {
            Logger3.e(TAG, "downloadFiles: resListBean.size is null")
            return;
        }

        if (!FileUtils.isExternalStorageMounted()) {
            Logger3.e(TAG, "downloadFiles: !externalStorageIsAvailable")
            return
        }
        if (!FileUtils.isExternalStorageMounted()) {
            Logger3.e(TAG, "downloadFiles: !externalStorageIsAvailable")
            return;
        }
        //创建目录
        val externalFilesDir =
            ContextUtil.getContext().getExternalFilesDir("") ?: return
        //获取下载文件名
        val downloadUrl = resUpdateDetail.downUrl!!
        // Takes the text after the last slash. Example: ".../res/pack.zip" gives "pack.zip"; a URL
        // with no slash yields the whole string.
        val fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)
        //获取保存文件路径
        val localPath = if (resUpdateDetail.resType != null && 4 == resUpdateDetail.resType) {
            //节日资源
            externalFilesDir.toString() + File.separator + "publicTemporary" + File.separator + fileName
        } else {
            //剧情资源
            externalFilesDir.toString() + File.separator + resUpdateDetail.roleID + File.separator + "favorability" + File.separator + fileName
        }
        // Type 4 is placed under publicTemporary/fileName. Any other type, which here is 5, is
        // placed under roleID/favorability/fileName.
        Logger3.i(TAG, "fileName等于：$fileName")

        // The checkCode becomes the item's md5, which is also handed to the request for
        // verification.
        val downloadItems = listOf(
            DownloadItem(
                resUpdateDetail.size!!.toLong(),
                localPath,
                downloadUrl,
                fileName,
                resUpdateDetail.checkCode!!
            )
        )
        // Enqueueing runs on the shared scope. Errors are only logged, and a failed download is
        // not retried here.
        ContextUtil.getInitializer().getScope().launch {
            try {
                val request = DownloadRequest(
                    downloadUrl,
                    localPath,
                    md5 = downloadItems[0].md5,
                    downloadListener = object : DownloadListener {
                        override fun onSuccess(downloadId: String) {
                            Logger3.i(TAG, "downloadFiles onSuccess: $localPath")
                            unzipFilesForDownloadItems(downloadItems)
                        }

                        override fun onError(
                            downloadId: String,
                            errorMessage: String,
                            errorType: Int
                        ) {
                            Logger3.e(TAG, "downloadFiles $localPath failure: $errorMessage")
                        }

                        override fun getPriority(): Int {
                            return 2
                        }
                    })
                IDownloadApi.getInstance().enqueue(request)
            } catch (e: Exception) {
                Logger3.e(
                    TAG,
                    "downloadFiles, error = ${e.message}"
                )
            }
        }
    }

    /** 获取节日资源的resourceId和version*/
    private fun getFestivalResources(): List<String> {
        // Each subfolder of publicTemporary may hold a resourceConfig file. Non-empty files are
        // parsed and turned into "resourceId,resourceVersion" strings; for example, id 12 and
        // version 3 become "12,3". A missing folder gives an empty list, and files that fail to
        // parse are left out.
        val cacheDir = ContextUtil.getContext().getExternalFilesDir("")
        val cachePath: String = File(cacheDir, "publicTemporary").getAbsolutePath()
        val baseFile = File(cachePath)
        val listFiles: Array<File> = baseFile.listFiles() ?: run {
            Logger3.i(TAG, "getFestivalRes参数为：空")
            return emptyList()
        }
        val transform: MutableList<File> = ArrayList<File>(listFiles.size)
        for (absFile in listFiles) {
            transform.add(File(absFile, "resourceConfig"))
        }
        val resourceConfigFiles: List<File> =
            transform.filter { it.exists() && it.length() > 0 } // 过滤条件：文件存在且大小大于0
        val result: MutableList<ResourceConfig> = ArrayList<ResourceConfig>()
        for (scf in resourceConfigFiles) {
            val path: String = scf.absolutePath
            val config = parseResourceConfig(path)
            if (config != null) {
                result.add(config)
            }
        }
        val resultNew: MutableList<String> = ArrayList<String>(result.size)
        for (config in result) {
            resultNew.add("${config.resourceId},${config.resourceVersion}")
        }
        Logger3.i(TAG, "getFestivalRes参数为:$resultNew")
        return resultNew
    }

    /**
     * Returns null instead of throwing when reading or parsing fails, which lets
     * getFestivalResources skip that entry.
     */
    private fun parseResourceConfig(configSavePath: String): ResourceConfig? {
        return try {
            val json = FileUtils.readText(configSavePath)
            Gson().fromJson(json, ResourceConfig::class.java)
        } catch (e: Throwable) {
            Logger3.e(TAG, "parseJson: Failed", e)
            null
        }
    }
}
