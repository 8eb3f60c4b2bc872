/*
 * Exposes host functions to JavaScript running in a J2V8 runtime, gathered on one V8 object that
 * the runtime sees as the global "Native". The companion's register builds that object and has a
 * new instance bind each method through jsMethod, with its Java parameter types. It then adds the
 * object to the runtime and releases the Kotlin-side handle. Most methods pass straight through to
 * file, battery, display, account, guide and tracking helpers. The rest act on the
 * PendantController, which is read from the PendantManager on every call, so they do nothing or
 * return a fallback value while no controller is set.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import app.account.AccountApi
import android.app.DownloadManager
import android.net.Uri
import android.os.Build
import androidx.annotation.Keep
import color.CustomColors
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.misadex.ipspace.pd.controller.PendantController
import com.misadex.ipspace.pd.controller.PendantManager
import com.misadex.ipspace.pd.jsapi.bridge.api.IJsNative
import com.misadex.ipspace.pd.jsapi.bridge.api.afsCopyFile
import com.misadex.ipspace.pd.jsapi.bridge.api.afsDeleteFile
import com.misadex.ipspace.pd.jsapi.bridge.api.afsDeleteFolder
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetAppScopeDir
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetDefaultDisplayHeight
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetDefaultDisplayWidth
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetExternalFilesDirPath
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetFileMd5
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetFileSize
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetFoldersFileListSize
import com.misadex.ipspace.pd.jsapi.bridge.api.afsGetOverseaSupportLanguageCode
import com.misadex.ipspace.pd.jsapi.bridge.api.afsIsDirectory
import com.misadex.ipspace.pd.jsapi.bridge.api.afsIsFileExist
import com.misadex.ipspace.pd.jsapi.bridge.api.afsReadFileAsString
import com.misadex.ipspace.pd.jsapi.bridge.api.afsReadText
import com.misadex.ipspace.pd.jsapi.bridge.api.afsSetSpString
import com.misadex.ipspace.pd.jsapi.bridge.api.afsWriteFileContent
import com.misadex.ipspace.pd.model.HolidayResourceData
import com.misadex.ipspace.pd.view.helper.checkCtaOnClick
import com.misadex.ipspace.pd.view.pojo.InspectDataEvent
import com.google.gson.Gson
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.track.bean.TrackData
import com.wx.desktop.common.util.BatteryHelper
import com.wx.desktop.common.util.GuideUtil
import com.wx.desktop.common.util.ScreenDataManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import app.datastore.SendEventHelper
import kotlinx.coroutines.launch
import logging.Logger3
import org.json.JSONObject
import app.pendant.PendantUtil
import desktop.state.DesktopState
import app.pendant.timer.EventTimerManager
import app.util.DisplayUtil
import app.util.FileUtils
import app.util.GsonUtil
import app.util.ZipUtil

import java.io.File

/**
 * Holds the runtime so that methods returning arrays can allocate them in that same runtime, and
 * the manager through which the current controller and its context are reached.
 */
@Keep
class PdJsNative(
    private var pendantManager: PendantManager,
    private val v8: V8
) : IJsNative {
    /**
     * Not cached, so each call acts on whatever controller the manager holds at that moment and
     * gets null while there is none.
     */
    internal fun getController(): PendantController? = pendantManager.pendantController


    /**
     * With no controller, or a controller whose roleId is null, a warning is logged and 0 is
     * passed to checkCtaOnClick as the role id.
     */
    fun checkCtaIsPassing(): Boolean {
        val roleId = getController()?.roleId
        if (roleId == null) {
            Logger3.w(TAG, "checkCtaIsPassing: roleId is null")
        }
        return checkCtaOnClick(pendantManager, roleId?: 0)
    }

    fun checkForceGuideState() {
        GuideUtil.checkGuideState()
    }

    /**
     * Arguments are passed through in the order they arrive, minutes before hours, so JS callers
     * must supply minStart, minEnd, hourStart, hourEnd in that order.
     */
    fun checkInTimeScope(minStart: Int, minEnd: Int, hourStart: Int, hourEnd: Int): Boolean {
        return PendantUtil.checkInTimeScope(minStart, minEnd, hourStart, hourEnd)
    }

    fun checkLowPower(): Boolean {
        return BatteryHelper.getInstance().isLowPower
    }

    fun checkPendantDir(iniPendantPath: String, resPath: String): Boolean {
        return PendantUtil.checkPendantDir(iniPendantPath, resPath)
    }

    fun copyFile(fromPath: String, toPath: String): Boolean {
        return afsCopyFile(fromPath, toPath)
    }

    fun deleteFile(path: String): Boolean {
        return afsDeleteFile(path)
    }

    fun deleteFolder(path: String): Boolean {
        return afsDeleteFolder(path)
    }

    /**
     * Queues a system download into the app's external files dir under "download/<localFileName>"
     * with a visible notification. It returns the DownloadManager id, or -1 when the name would
     * place the file outside that folder.
     */
    fun download(url: String, localFileName: String): Long {
        val downloadManager = ContextUtil.getContext().getSystemService(DownloadManager::class.java)
        val downloadDir = File(ContextUtil.getContext().getExternalFilesDir(null), "download")
        val targetFile = File(downloadDir, localFileName)
        // Compares canonical paths so that ".." segments are resolved first. For example
        // "../x.bin" canonicalises to the external files dir plus "x.bin", which lacks the
        // "download/" prefix and is rejected. The added separator also rejects an empty name (it
        // resolves to the folder itself) and a sibling such as "download2".
        if (!targetFile.canonicalPath.startsWith(downloadDir.canonicalPath + File.separator)) {
            Logger3.w(TAG, "download: localFileName resolves outside the download folder")
            return -1L
        }
        val request = DownloadManager.Request(Uri.parse(url))
        FileUtils.getExternalFile(ContextUtil.getContext(), "download", localFileName)
        val relativeFilePath = "download/$localFileName"
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setDestinationInExternalFilesDir(ContextUtil.getContext(), null, relativeFilePath)
        val id = downloadManager!!.enqueue(request)
        // Records the id, relative path and URL as a JSON string under the id's decimal text as
        // key. For example, id 42 is saved under "42".
        afsSetSpString(id.toString(), JSONObject().apply {
            put("id", id)
            put("relativeFilePath", relativeFilePath)
            put("url", url)
        }.toString())
        return id
    }

    /**
     * The Int dp is widened to Float for DisplayUtil, and the pixel result comes back as an Int.
     */
    fun dp2px(dp: Int): Int {
        return DisplayUtil.dpToPx(pendantManager.getContext(), dp.toFloat())
    }

    /**
     * isIdle is handed to setForceOpen unchanged. With no controller the call is dropped.
     */
    fun flushPendantIdleState(isIdle: Boolean) {
        getController()?.setForceOpen(isIdle)
    }

    /**
     * isTransforming maps onto the controller's loading flag and is dropped when there is no
     * controller.
     */
    fun flushTransformationState(isTransforming: Boolean) {
        getController()?.setLoading(isTransforming)
    }

    /**
     * A null from the helper becomes an empty string, so JS always receives a string.
     */
    fun getAppScopeStorageDir(): String {
        return afsGetAppScopeDir() ?: ""
    }

    fun getAppVersionCode(): Int {
        return DesktopState.mode
    }

    /**
     * Refreshes battery info with the manager's context and serialises the returned object to JSON
     * with a fresh Gson instance.
     */
    fun getBatteryChargeInfo(): String {
        return Gson().toJson(BatteryHelper.getInstance().refreshBatteryInfo(pendantManager.getContext()))
    }

    fun getBatteryIsCharge(): Boolean {
        return BatteryHelper.getInstance().isBatteryCharging
    }

    fun getBuildModel(): String {
        return Build.MODEL
    }

    fun getChannel(): Int {
        return ContextUtil.getInitializer().channel
    }

    fun getCurScreenData(): String {
        return ScreenDataManager.getInstance().getLatestScreenData()
    }

    fun getDefaultDisplayHeight(): Int {
        return afsGetDefaultDisplayHeight()
    }

    fun getDefaultDisplayWidth(): Int {
        return afsGetDefaultDisplayWidth()
    }

    fun getDisplayDensity(): Float {
        val displayMetrics = DisplayUtil.getDisplayMetrics(ContextUtil.getContext().applicationContext)
        return displayMetrics.density
    }

    fun getExternalFilesDirPath(): String? {
        return afsGetExternalFilesDirPath()
    }

    fun getFileMd5(filePath: String): String {
        return afsGetFileMd5(filePath)
    }

    fun getFileSize(filePath: String): Double {
        return afsGetFileSize(filePath)
    }

    /**
     * Returns bare file names, not paths, in the order listFiles yields them. A missing path, a
     * non-directory, a null listing or an exception all leave the array empty or as filled so far,
     * and an exception is only logged.
     */
    fun getFoldersFileList(path: String): V8Array {
        val array = V8Array(v8)
        try {
            val file = File(path)
            if (file.exists() && file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (i in files) {
                        array.push(i.name)
                    }
                }
            }
        } catch (e: Exception) {
            Logger3.e(TAG, "getFoldersFileList: ", e)
        }
        return array
    }

    fun getFoldersFileListSize(path: String): Int {
        return afsGetFoldersFileListSize(path)
    }

    /**
     * Copies the paths from a newly built HolidayResourceData into a V8 array, keeping their
     * order.
     */
    fun getHolidayResourcePathList(): V8Array {
        val array = V8Array(v8)
        val paths = HolidayResourceData().getResourcePaths()
        for (path in paths) {
            array.push(path)
        }
        return array
    }

    /**
     * Reports false when there is no controller.
     */
    fun getInspectPendantDataSwitch(): Boolean {
        return getController()?.isEnabledByCommon() ?: false
    }

    /**
     * False when either the controller or its prefs is missing. Writes go through setIsActivate to
     * the same prefs field.
     */
    fun getIsActivate(): Boolean {
        return pendantManager.pendantController?.prefs?.isActivate ?: false
    }

    fun getLoginStatus(): Boolean {
        return AccountApi.get().isLoggedIn
    }

    fun getOverseaSupportLanguageCode(): String {
        return afsGetOverseaSupportLanguageCode()
    }

    fun getPackageName(): String {
        return pendantManager.getContext().packageName!!
    }

    /**
     * Falls back to 1 when no controller exists.
     */
    fun getPendantStatus(): Int {
        return getController()?.pendantState ?: 1
    }

    /**
     * Build.TIME is in milliseconds, and the Long division turns it into whole seconds. For
     * example, 1,234,567 ms becomes 1,234. The "oaid" key carries SpUtils.getMachineId() as is.
     */
    fun getSystemInfo(): String {
        return JSONObject().apply {
            put("systemVersion", Build.VERSION.SDK_INT)
            put("androidVersion", Build.VERSION.RELEASE)
            put("model", Build.MODEL)
            put("brand", Build.BRAND)
            put("buildTime", Build.TIME / 1000)
            put("manufacturer", Build.MANUFACTURER)
            put("screenHeight", DisplayUtil.getScreenHeight(ContextUtil.getContext()))
            put("screenWidth", DisplayUtil.getScreenWidth(ContextUtil.getContext()))
            put("oaid", SpUtils.getMachineId())
        }.toString()
    }

    /**
     * Resolves spineViewManager up front and logs and returns if any link in the chain is null.
     * The controller is fetched again inside the block, so the block reads the manager's current
     * controller, not the one used to find the view manager.
     */
    fun gotoBathmosCheck(jumpType: Int) {
        val manager = getController()?.viewManager?.spineViewManager ?: run {
            Logger3.e(TAG, "gotoBathmosCheck: spineViewManager is null")
            return
        }
        pendantManager.runMainBlocking {
            PendantUtil.gotoPendantHome(getController(), pendantManager.getContext(), manager, jumpType)
        }
    }

    /**
     * Forwards the message code and delay to the controller's notifyHandler. The message is
     * dropped when there is no controller.
     */
    fun handlerHelperSendMessage(msg: Int, delayMillis: Int) {
        pendantManager.pendantController?.notifyHandler(msg, delayMillis)
    }

    /**
     * Returns at once and does not deliver the response here. reqId is passed to httpGetRequest
     * after url and headers, so the request runs on the manager's background scope.
     */
    fun httpGet(reqId: String, url: String, headers: String) {
        pendantManager.backgroundScope.launch {
            httpGetRequest(url, headers, reqId)
        }
    }

    /**
     * Like httpGet but with a JSON body. The argument order into httpPostRequest is url, headers,
     * paramsJson, reqId.
     */
    fun httpPost(reqId: String, url: String, headers: String, paramsJson: String) {
        pendantManager.backgroundScope.launch {
            httpPostRequest(url, headers, paramsJson, reqId)
        }
    }

    fun isDirectory(filePath: String): Boolean {
        return afsIsDirectory(filePath)
    }

    fun isFileExist(filePath: String): Boolean {
        return afsIsFileExist(filePath)
    }

    fun isForceGuideState(): Boolean {
        return GuideUtil.isUrgeGuideState()
    }

    /**
     * False if the controller, its viewManager or its spineWidget is missing, as well as when
     * loading has not finished.
     */
    fun isLoadSpineResFinished(): Boolean {
        return getController()?.viewManager?.spineWidget?.isLoadResFinished ?: false
    }

    fun isNetworkNotAvailable(): Boolean {
        return ContextUtil.getInitializer().getNetworkMonitor().isNetworkUnavailable()
    }

    fun isWallpaperRunning(): Boolean {
        return IWallpaperApi.get().isRunning()
    }

    fun notifyAllAbsClock() {
        pendantManager.pendantController?.eventTimer?.notifyAllAbsClock()
    }

    /**
     * Starts the event timer's screen clocks. Like notifyAllAbsClock, it does nothing without a
     * controller or timer.
     */
    fun notifyAllScreenClock() {
        pendantManager.pendantController?.eventTimer?.startScreenClocks()
    }

    /**
     * Only acts when a controller exists. If the manager has a pending launch option, the call is
     * treated as the end of a restart. Otherwise the controller is reported as failed with a
     * Throwable carrying the same message that is logged.
     */
    fun onPendantUnrecoverableError() {
        getController()?.let { controller ->
            Logger3.w(TAG,"JS调用onPendantUnrecoverableError")
            if (pendantManager.getPendingLaunchOption() != null) {
                pendantManager.onPendantRestartFinish()
            } else {
                pendantManager.onPendantUnrecoverableError(controller, Throwable("JS调用onPendantUnrecoverableError"))
            }
        }
    }

    fun postInspectDataEvent(eventKey: String, data: String) {
        getController()?.onInspectData(InspectDataEvent(eventKey, data))
    }

    fun readFileContent(filePath: String): String {
        return afsReadFileAsString(filePath)
    }

    fun readText(filePath: String): String {
        return afsReadText(filePath)
    }

    /**
     * Each jsMethod call binds one function reference and lists the Java types of its parameters
     * in declaration order. Int and Boolean parameters use javaPrimitiveType so that they match
     * the Kotlin primitive signatures. The calls are chained on the returned object.
     */
    override fun registerMethods(native: V8Object) {
        native.jsMethod(::onPendantUnrecoverableError)
            .jsMethod(::readFileContent, String::class.java)
            .jsMethod(::readText, String::class.java)
            .jsMethod(::writeFileContent, String::class.java, String::class.java)
            .jsMethod(::getBatteryIsCharge)
            .jsMethod(::deleteFile, String::class.java)
            .jsMethod(::deleteFolder, String::class.java)
            .jsMethod(::copyFile, String::class.java, String::class.java)
            .jsMethod(::isFileExist, String::class.java)
            .jsMethod(::isDirectory, String::class.java)
            .jsMethod(::checkPendantDir, String::class.java, String::class.java)
            .jsMethod(::getFoldersFileListSize, String::class.java)
            .jsMethod(::getFileSize, String::class.java)
            .jsMethod(::getFileMd5, String::class.java)
            .jsMethod(::getFoldersFileList, String::class.java)
            .jsMethod(::getDefaultDisplayWidth)
            .jsMethod(::getDefaultDisplayHeight)
            .jsMethod(::getPackageName)
            .jsMethod(::getChannel)
            .jsMethod(::getDisplayDensity)
            .jsMethod(::getInspectPendantDataSwitch)
            .jsMethod(::getIsActivate)
            .jsMethod(::restartController)
            .jsMethod(::getPendantStatus)
            .jsMethod(::updateProcessUserNames, Int::class.javaPrimitiveType, String::class.java)
            .jsMethod(::setIsActivate, Boolean::class.javaPrimitiveType)
            .jsMethod(::checkInTimeScope, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            .jsMethod(::getBuildModel)
            .jsMethod(::unzipFile, String::class.java, String::class.java)
            .jsMethod(::setScreenEventClockObject, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType)
            .jsMethod(::setAbsEventClockObject, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType)
            .jsMethod(::handlerHelperSendMessage, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            .jsMethod(::getLoginStatus)
            .jsMethod(::flushTransformationState, Boolean::class.javaPrimitiveType)
            .jsMethod(::getAppScopeStorageDir)
            .jsMethod(::getOverseaSupportLanguageCode)
            .jsMethod(::getAppVersionCode)
            .jsMethod(::gotoBathmosCheck, Int::class.javaPrimitiveType)
            .jsMethod(::flushPendantIdleState, Boolean::class.javaPrimitiveType)
            .jsMethod(::setFrameValue, Boolean::class.javaPrimitiveType)
            .jsMethod(::getHolidayResourcePathList)
            .jsMethod(::sendEventData, String::class.java, String::class.java)
            .jsMethod(::postInspectDataEvent, String::class.java, String::class.java)
            .jsMethod(::sendProcessEvent, String::class.java, String::class.java)
            .jsMethod(::getCurScreenData)
            .jsMethod(::getExternalFilesDirPath)
            .jsMethod(::dp2px, Int::class.javaPrimitiveType)
            .jsMethod(::checkCtaIsPassing)
            .jsMethod(::notifyAllAbsClock)
            .jsMethod(::checkLowPower)
            .jsMethod(::track, String::class.java)
            .jsMethod(::trackToFeibao, String::class.java)
            .jsMethod(::trackToUmeng, String::class.java)
            .jsMethod(::shouldCancelForceGuideState)
            .jsMethod(::checkForceGuideState)
            .jsMethod(::isForceGuideState)
            .jsMethod(::isWallpaperRunning)
            .jsMethod(::notifyAllScreenClock)
            .jsMethod(::httpPost, String::class.java, String::class.java, String::class.java, String::class.java)
            .jsMethod(::httpGet, String::class.java, String::class.java, String::class.java)
            .jsMethod(::getSystemInfo)
            .jsMethod(::download, String::class.java, String::class.java)
            .jsMethod(::setPendantStatus, Int::class.javaPrimitiveType)
            .jsMethod(::isNetworkNotAvailable)
            .jsMethod(::getBatteryChargeInfo)
            .jsMethod(::isLoadSpineResFinished)
    }

    /**
     * Asks the current controller to restart itself and does nothing if there is none.
     */
    fun restartController() {
        getController()?.restart()
    }

    /**
     * Wraps the flag and optional JSON in an EventActionBean for SendEventHelper's event bus. Any
     * exception is logged and not passed back to JS.
     */
    fun sendEventData(eventFlag: String, jsonData: String?) {
        try {
            val bean = EventActionBean()
            bean.eventFlag = eventFlag
            bean.jsonData = jsonData
            SendEventHelper.sendEventBus(bean)
        } catch (e: Exception) {
            Logger3.e(TAG, "sendEventData: ", e)
        }
    }

    /**
     * Unlike sendEventData, there is no try/catch here, so an exception from SendEventHelper is
     * not caught in this method.
     */
    fun sendProcessEvent(eventFlag: String, jsonData: String?) {
        SendEventHelper.sendProcessEventWithJson(eventFlag, jsonData)
    }

    /**
     * The minute is widened to Long for ClockEntry. The callback looks up the controller when the
     * clock fires, so it invokes listenerId on whichever controller exists then, or does nothing
     * if none does. The clock is dropped if there is no controller or event timer at the time of
     * registration.
     */
    fun setAbsEventClockObject(hour: Int, minute: Int, listenerId: String, type: Int) {
        val clock = EventTimerManager.ClockEntry(hour, minute.toLong(), {
            pendantManager.pendantController?.invokeNativeCallback(listenerId)
        }, type)
        pendantManager.pendantController?.eventTimer?.addAbsClock(clock)
    }

    fun setFrameValue(value: Boolean) {
        CustomColors.setFrameValue(value)
    }

    /**
     * Ignored when the controller or its prefs is missing, so a later getIsActivate keeps
     * returning false in that case.
     */
    fun setIsActivate(isActivate: Boolean) {
        pendantManager.pendantController?.prefs?.isActivate = isActivate
    }

    /**
     * Ignored without a controller, while getPendantStatus keeps reporting the fallback 1.
     */
    fun setPendantStatus(status: Int) {
        getController()?.pendantState = status
    }

    /**
     * Same construction as setAbsEventClockObject, but the entry goes to the timer's screen
     * clocks, which notifyAllScreenClock starts.
     */
    fun setScreenEventClockObject(hour: Int, minute: Int, listenerId: String, type: Int) {
        val clock = EventTimerManager.ClockEntry(hour, minute.toLong(), {
            pendantManager.pendantController?.invokeNativeCallback(listenerId)
        }, type)
        pendantManager.pendantController?.eventTimer?.addScreenClock(clock)
    }

    fun shouldCancelForceGuideState(): Boolean {
        return GuideUtil.isCancelUrgeGuideState()
    }

    /**
     * Logs the raw string and then parses it into TrackData. Malformed JSON or a tracker failure
     * is logged and not thrown back to JS.
     */
    fun track(trackDataStr: String) {
        Logger3.i(TAG, "track: $trackDataStr")
        try {
            val data = GsonUtil.gson.fromJson(trackDataStr, TrackData::class.java)
            Tracker.trackAll(data)
        } catch (e: Exception) {
            Logger3.e(TAG, "track: ", e)
        }
    }

    /**
     * Same parsing and error handling as track, but without logging the raw input, and it sends to
     * Tracker.trackToFeibao only.
     */
    fun trackToFeibao(trackDataStr: String) {
        try {
            val data = GsonUtil.gson.fromJson(trackDataStr, TrackData::class.java)
            Tracker.trackToFeibao(data)
        } catch (e: Exception) {
            Logger3.e(TAG, "trackToFeibao: ", e)
        }
    }

    /**
     * Same as trackToFeibao except that it sends through Tracker.trackToUmeng.
     */
    fun trackToUmeng(trackDataStr: String) {
        try {
            val data = GsonUtil.gson.fromJson(trackDataStr, TrackData::class.java)
            Tracker.trackToUmeng(data)
        } catch (e: Exception) {
            Logger3.e(TAG, "trackToUmeng: ", e)
        }
    }

    /**
     * Returns true whenever ZipUtil.unzip completes without throwing. Any exception becomes false
     * after being logged.
     */
    fun unzipFile(filePath: String, destFolderName: String): Boolean {
        return try {
            ZipUtil.unzip(File(filePath), destFolderName)
            true
        } catch (e: Exception) {
            Logger3.e(TAG, "unzipFile: ", e)
            false
        }
    }

    /**
     * Forwards the role id and name to the controller's lifecycleHelper. The update is dropped
     * when the controller or the helper is missing.
     */
    fun updateProcessUserNames(roleId: Int, roleName: String) {
        getController()?.lifecycleHelper?.updateRoleNames(roleId, roleName)
    }

    fun writeFileContent(path: String, content: String): Boolean {
        return afsWriteFileContent(path, content)
    }

    companion object {
        private const val TAG = "PdJsNative"

        /**
         * Builds the "Native" object, binds every method listed in registerMethods on a new
         * instance, and adds it to the runtime's global object. close then releases only this
         * Kotlin handle, and the runtime keeps the object reachable under the name "Native".
         */
        fun register(v8: V8, pendantManager: PendantManager) {
            val self = V8Object(v8)
            PdJsNative(pendantManager, v8).apply {
                registerMethods(self)
            }
            v8.add("Native", self)
            self.close()
        }
    }
}
