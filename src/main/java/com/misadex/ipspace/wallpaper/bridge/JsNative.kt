/*
 * Exposes native operations to JavaScript running in a V8 runtime, so every public method here is
 * a call target for script code. Element, timer and lifecycle calls pass through
 * mgr.runMainBlocking and hand its result back to the caller. Preference and file calls forward to
 * the afs* helpers, and V8Array arguments are copied into Kotlin lists before use. HTTP requests
 * run in mgr.ioScope and answer later through mgr.onEvent("onNativeHttpResponse"), while
 * fetchVideoInfo reports through mgr.onVideoKeyUpdated. All methods share mgr and the two helpers
 * built from it.
 */
package com.misadex.ipspace.wallpaper.bridge

import android.app.DownloadManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager

import androidx.annotation.Keep

import com.eclipsesource.v8.V8Array
import com.misadex.ipspace.wallpaper.EngineManager
import com.misadex.ipspace.wallpaper.WallpaperUtils
import com.misadex.ipspace.wallpaper.bridge.api.*
import com.google.gson.Gson
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.track.bean.TrackData
import com.wx.desktop.common.util.ConfigSpUtils
import com.wx.desktop.common.util.LanguageHelper
import com.wx.desktop.core.httpapi.model.JsHttpRequest
import com.wx.desktop.core.util.ContextUtil

import app.datastore.SendEventHelper
import app.util.DisplayUtil
import app.util.FileUtils
import app.util.GsonUtil
import app.util.NetworkUtil
import app.util.StringUtil

import desktop.state.DesktopState

import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

import org.json.JSONObject

import logging.Logger3

/**
 * 定义一个JS能够访问到的对象
 */
@Keep
class JsNative(@JvmField val mgr: EngineManager) {
    /**
     * JS passes numbers as Double, and the element methods narrow them to Float before forwarding.
     * Element calls go through mgr.runMainBlocking and return its result to JS.
     */
    private val battery: Battery = Battery(mgr.context)
    /**
     * Built from the same mgr this object holds, so elementApi.mgr in getFoldersFileList refers to
     * that same manager and runtime.
     */
    private val elementApi = ElementApi(mgr)

    // --- 按类型分组的 thin wrappers ---

    // --- elements ---
    fun elementDestroy(id: Int) = mgr.runMainBlocking { elementApi.elementDestroy(id) }
    /**
     * The returned Int is whatever elementApi.createAlphaVideo yields inside runMainBlocking;
     * onPreparedListenerId is passed through unchanged as a string handle for the script-side
     * listener.
     */
    fun createAlphaVideoElement(
        videoPath: String,
        x: Double,
        y: Double,
        z: Double,
        isLoop: Boolean,
        isAutoPlay: Boolean,
        onPreparedListenerId: String,
    ): Int {
        return mgr.runMainBlocking {
            elementApi.createAlphaVideo(
                videoPath,
                x.toFloat(),
                y.toFloat(),
                z.toFloat(),
                isLoop,
                isAutoPlay,
                onPreparedListenerId,
            )
        }
    }
    fun getVideoElementPreloadListLength(id: Int): Int = mgr.runMainBlocking { elementApi.getVideoElementPreloadListLength(id) }
    /**
     * The whole array is converted before the element is touched, so addVideoSource sees either
     * every path or nothing; an empty array still reaches addVideoSource with an empty list.
     */
    fun videoElementAddSourceDst(id: Int, pathListArray: V8Array, dstPath: String): Boolean {
        val pathList: MutableList<String> = ArrayList()
        try {
            val length = pathListArray.length()
            for (index in 0 until length) {
                // A non-string entry throws ClassCastException, which is caught here. The call
                // then returns false and addVideoSource does not run with a partial list.
                val any = pathListArray.get(index)
                pathList.add(any as String)
            }
        } catch (th: Throwable) {
            Logger3.e("JsNative", "videoElementAddSourceDst: ", th)
            return false
        }
        return mgr.runMainBlocking { elementApi.addVideoSource(id, pathList, dstPath) }
    }
    fun videoElementGetPath(id: Int, index: Int): String = mgr.runMainBlocking { elementApi.getPath(id, index) }
    fun videoElementGetVideoListSize(id: Int): Int = mgr.runMainBlocking { elementApi.getVideoListSize(id) }
    fun videoElementIsVideoExits(id: Int, videoPath: String): Boolean = mgr.runMainBlocking { elementApi.isVideoExists(id, videoPath) }
    fun videoElementMoveSourceNext(id: Int, videoPath: String, dstPath: String): Boolean = mgr.runMainBlocking { elementApi.moveVideoSourceNext(id, videoPath, dstPath) }
    fun videoElementPlayNext(id: Int, videoPath: String, isLoop: Boolean): Boolean = mgr.runMainBlocking { elementApi.playNext(id, videoPath, isLoop) }
    fun videoElementRemoveSource(id: Int, videoPath: String) = mgr.runMainBlocking { elementApi.removeVideoSource(id, videoPath) }
    fun removeVideoSourceByPreloadIdx(id: Int, videoPath: String) = mgr.runMainBlocking { elementApi.removeVideoSourceByPreloadIdx(id, videoPath) }
    fun videoElementSetLooping(id: Int, isLoop: Boolean) = mgr.runMainBlocking { elementApi.setLooping(id, isLoop) }
    /**
     * Kept callable so older scripts do not fail, but id and duration are ignored and only a
     * warning is logged.
     */
    fun videoElementSetDuration(id: Int, duration: Int) {
        Logger3.w("JsNative", "deprecated method called: videoElementSetDuration")
    }

    fun createAtlasElement(
        resPath: String,
        x: Double,
        y: Double,
        z: Double,
        onInitCompleteCbId: String,
    ): Int {
        return mgr.runMainBlocking {
            elementApi.createAtlas(
                resPath,
                x.toFloat(),
                y.toFloat(),
                z.toFloat(),
                onInitCompleteCbId,
            )
        }
    }
    /**
     * Unlike videoElementAddSourceDst, bad entries here are skipped rather than failing the call,
     * and any exception is only logged, so the script gets no signal of failure.
     */
    fun clearUnusedElement(elements: V8Array) {
        try {
            val list = ArrayList<Int>();
            val length = elements.length()
            for (i in 0..<length) {
                val any = elements.get(i)
                // Only entries that arrive as Int are kept; a fractional number or a string is
                // dropped silently, e.g. [3, 4.5, "7"] becomes [3].
                if (any is Int) {
                    list.add(any)
                }
            }
            // mgr.getElementNames runs on the calling thread, before runMainBlocking, and its
            // result is what elementApi.clearUnusedElement receives.
            val unused = mgr.getElementNames(list)
            mgr.runMainBlocking { elementApi.clearUnusedElement(unused) }
        } catch (th: Throwable) {
            Logger3.e("JsNative", "clearUnusedElement: ", th)
        }
    }
    fun createImageElement(
        image: String,
        x: Double,
        y: Double,
        z: Double,
        imgFrameLoadFinishCbId: String,
    ): Int {
        return mgr.runMainBlocking {
            elementApi.createImage(
                image,
                x.toFloat(),
                y.toFloat(),
                z.toFloat(),
                imgFrameLoadFinishCbId,
            )
        }
    }
    /**
     * Color channels arrive here as Doubles narrowed to Float, whereas createRectElement takes its
     * channels as Int.
     */
    fun rectElementSetColor(id: Int, r: Double, g: Double, b: Double, a: Double) {
        mgr.runMainBlocking { elementApi.rectElementSetColor(id, r.toFloat(), g.toFloat(), b.toFloat(), a.toFloat()) }
    }
    fun imageElementSetPath(id: Int, path: String) = mgr.runMainBlocking { elementApi.setImagePath(id, path) }
    fun createRectElement(
        r: Int,
        g: Int,
        b: Int,
        a: Int,
        x: Double,
        y: Double,
        z: Double,
        width: Int,
        height: Int,
    ): Int {
        return mgr.runMainBlocking {
            elementApi.createRect(
                r,
                g,
                b,
                a,
                x.toFloat(),
                y.toFloat(),
                z.toFloat(),
                width,
                height,
            )
        }
    }
    fun createSpineElement(
        resPath: String,
        x: Double,
        y: Double,
        z: Double,
        animationName: String,
        initCallbackId: String,
        onCompleteId: String,
    ): Int {
        return mgr.runMainBlocking {
            elementApi.createSpine(
                resPath,
                x.toFloat(),
                y.toFloat(),
                z.toFloat(),
                animationName,
                initCallbackId,
                onCompleteId,
            )
        }
    }
    fun elementPlayAnimation(id: Int, animName: String, isLoop: Boolean) {
        mgr.runMainBlocking { elementApi.playSpineAnimation(id, animName, isLoop) }
    }
    /**
     * Forwarded to elementApi.setTextPosition for any element id, and elementShow below likewise
     * forwards to setTextShow.
     */
    fun elementSetPosition(id: Int, x: Double, y: Double) {
        mgr.runMainBlocking { elementApi.setTextPosition(id, x.toFloat(), y.toFloat()) }
    }
    fun elementSetScale(id: Int, scaleX: Double, scaleY: Double) {
        mgr.runMainBlocking { elementApi.scale(id, scaleX.toFloat(), scaleY.toFloat()) }
    }
    fun createTextElement(
        txt: String,
        width: Int,
        x: Double,
        y: Double,
        z: Double,
        fontColor: Int,
        fontSize: Int,
        align: Int,
    ): Int {
        return mgr.runMainBlocking {
            elementApi.createText(
                txt,
                width,
                x.toFloat(),
                y.toFloat(),
                z.toFloat(),
                fontColor,
                fontSize,
                align,
            )
        }
    }
    fun elementSetText(id: Int, txt: String, isReplay: Boolean) {
        mgr.runMainBlocking { elementApi.setText(id, txt, isReplay) }
    }
    fun elementTweenAlpha(
        id: Int,
        from: Double,
        to: Double,
        duration: Int,
        callbackId: String,
    ) {
        // The trailing null fills the last tweenAlpha argument, which this bridge never supplies.
        mgr.runMainBlocking {
            elementApi.tweenAlpha(
                id,
                from.toFloat(),
                to.toFloat(),
                duration,
                callbackId,
                null,
            )
        }
    }
    fun elementTweenPos(
        id: Int,
        x: Double,
        y: Double,
        duration: Int,
        interpolator: String?,
        tweenPosEndListenerId: String,
    ) {
        mgr.runMainBlocking {
            elementApi.tweenPos(
                id,
                x.toFloat(),
                y.toFloat(),
                duration,
                interpolator,
                tweenPosEndListenerId,
            )
        }
    }
    fun elementTweenScale(
        id: Int,
        scaleX: Double,
        scaleY: Double,
        duration: Int,
        interpolator: String? = null,
    ) {
        mgr.runMainBlocking {
            elementApi.tweenScale(
                id,
                scaleX.toFloat(),
                scaleY.toFloat(),
                duration,
                interpolator,
            )
        }
    }
    fun elementTweenAlphaDisappear(
        id: Int,
        duration: Int,
        tweenAlphaAnimEndCbId: String,
    ) {
        mgr.runMainBlocking {
            elementApi.tweenAlphaDisappear(
                id,
                duration,
                tweenAlphaAnimEndCbId,
            )
        }
    }
    fun elementSetVisible(id: Int, visible: Boolean) {
        mgr.runMainBlocking { elementApi.setVisible(id, visible) }
    }
    fun elementShow(id: Int, showType: Int) {
        mgr.runMainBlocking { elementApi.setTextShow(id, showType) }
    }
    /**
     * Non-string entries are logged and skipped while the rest are still used, e.g. ["a.mp4", 5,
     * "b.mp4"] yields [a.mp4, b.mp4] plus one error log for index 1.
     */
    fun createVideoElement(
        srcList: V8Array,
        x: Double,
        y: Double,
        zOrder: Double,
        isLoop: Boolean,
        isAutoPlay: Boolean,
        onPreparedCb: String,
        onFrameAvailableCb: String,
        onCompleteCb: String,
        onRepeatCb: String,
    ): Int {
        val list: MutableList<String> = ArrayList()
        val length = srcList.length()
        for (i in 0 until length) {
            val path = srcList[i]
            if (path is String) {
                list.add(path)
            } else {
                Logger3.e("JsNative", "createVideoElement srcList[$i] is: [$path]")
            }
        }
        // Runs only after the list is built, so the element is created with the filtered paths and
        // the four callback ids unchanged.
        return mgr.runMainBlocking {
            elementApi.createVideoElement(
                list,
                x.toFloat(),
                y.toFloat(),
                zOrder.toFloat(),
                isLoop,
                isAutoPlay,
                onPreparedCb,
                onFrameAvailableCb,
                onCompleteCb,
                onRepeatCb,
            )
        }
    }
    /**
     * A null or empty array does nothing. Of the paths that exist, only the first is handed to
     * setBackupVideoPaths, and this call does not go through runMainBlocking.
     */
    fun setBaseSceneVideoPaths(array: V8Array?) {
        if (array != null && array.length() != 0) {
            val list = ArrayList<String>()
            val length = array.length()
            for (i in 0 until length) {
                // only paths that exist on disk are kept
                if (FileUtils.isFileExist(array.get(i) as String)) {
                    list.add(array.get(i) as String)
                }
            }
            if (list.isNotEmpty()) {
                elementApi.setBackupVideoPaths(list[0])
            } else {
                Logger3.e("JsNative", "setBaseSceneVideoPaths: all base scene video paths not exist.")
            }
        }
    }

    /**
     * fontSize is narrowed to Float; any failure while measuring yields 0.0 rather than an
     * exception in the script.
     */
    fun getTextWidth(text: String, fontSize: Double): Double {
        return try {
            guiApiGetTextWidth(text, fontSize.toFloat())
        } catch (th: Throwable) {
            Logger3.e("JsNative", "getTextWidth: ", th)
            0.0
        }
    }
    // --- config/sp ---
    fun configSpContainKey(key: String): Boolean {
        return afsConfigSpContainKey(key)
    }
    /**
     * Calls ConfigSpUtils.init with the manager's context.
     */
    fun initConfigSp() {
        ConfigSpUtils.init(mgr.context)
    }
    fun getConfigSpInt(key: String): Int {
        return afsGetConfigSpInt(key)
    }
    fun setConfigSpInt(key: String, value: Int) {
        afsSetConfigSpInt(key, value)
    }
    /**
     * Long values cross the bridge as Double because script numbers are doubles, so magnitudes
     * above 2^53 cannot round-trip exactly.
     */
    fun getConfigSpLong(key: String): Double {
        return afsGetConfigSpLong(key)
    }
    fun setConfigSpLong(key: String, value: Double) {
        afsSetConfigSpLong(key, value)
    }
    fun getConfigSpFloat(key: String): Double {
        return afsGetConfigSpFloat(key)
    }
    /**
     * Float setters narrow the script Double to Float, so a value like 0.1 reads back as the
     * nearest Float widened to Double, not exactly 0.1.
     */
    fun setConfigSpFloat(key: String, value: Double) {
        afsSetConfigSpFloat(key, value.toFloat())
    }
    fun getConfigSpBoolean(key: String): Boolean {
        return afsGetConfigSpBoolean(key)
    }
    fun setConfigSpBoolean(key: String, value: Boolean) {
        afsSetConfigSpBoolean(key, value)
    }
    fun getConfigSpString(key: String): String {
        return afsGetConfigSpString(key)
    }
    fun setConfigSpString(key: String, value: String) {
        afsSetConfigSpString(key, value)
    }
    fun spContainKey(key: String): Boolean {
        return afsSpContainKey(key)
    }
    fun getSpInt(key: String): Int {
        return afsGetSpInt(key)
    }
    fun setSpInt(key: String, value: Int) {
        afsSetSpInt(key, value)
    }
    fun getSpLong(key: String): Double {
        return afsGetSpLong(key)
    }
    fun setSpLong(key: String, value: Double) {
        afsSetSpLong(key, value)
    }
    fun getSpFloat(key: String): Double {
        return afsGetSpFloat(key)
    }
    fun setSpFloat(key: String, value: Double) {
        afsSetSpFloat(key, value.toFloat())
    }
    fun getSpBoolean(key: String): Boolean {
        return afsGetSpBoolean(key)
    }
    fun setSpBoolean(key: String, value: Boolean) {
        afsSetSpBoolean(key, value)
    }
    fun getSpString(key: String): String {
        return afsGetSpString(key)
    }
    fun setSpString(key: String, value: String) {
        afsSetSpString(key, value)
    }

    // --- files ---
    fun deleteFile(path: String): Boolean {
        return afsDeleteFile(path)
    }
    fun deleteFolder(path: String): Boolean {
        return afsDeleteFolder(path)
    }
    fun copyFile(fromPath: String, toPath: String): Boolean {
        return afsCopyFile(fromPath, toPath)
    }
    fun isFileExist(filePath: String): Boolean {
        return afsIsFileExist(filePath)
    }
    fun isDirectory(filePath: String): Boolean {
        return afsIsDirectory(filePath)
    }
    fun getFileMd5(filePath: String): String {
        return afsGetFileMd5(filePath)
    }
    fun readFileContent(path: String): String {
        return afsReadFileAsString(path)
    }
    fun writeFileContent(path: String, content: String): Boolean {
        return afsWriteFileContent(path, content)
    }
    fun getFoldersFileListSize(path: String): Int {
        return afsGetFoldersFileListSize(path)
    }
    fun getFileSize(filePath: String): Double {
        return afsGetFileSize(filePath)
    }
    /**
     * Returns null only when the V8 runtime is missing. Otherwise the array holds bare file names,
     * not full paths, and is empty when the path does not exist, is not a directory, or listFiles
     * returns null.
     */
    fun getFoldersFileList(path: String): V8Array? {
        if (elementApi.mgr.runtime.v8 != null) {
            val v8Array = V8Array(elementApi.mgr.runtime.v8)
            val file = File(path)
            if (file.exists() && file.isDirectory) {
                // Names are pushed in the order listFiles returns them, which java.io.File does
                // not guarantee to be sorted.
                file.listFiles()?.let { files ->
                    files.forEach { v8Array.push(it.name) }
                    return v8Array
                }
            }
            return v8Array
        } else {
            Logger3.e("JsNative", "getFoldersFileList: illegal state")
            return null
        }
    }
    fun getAppScopeStorageDir(): String {
        // A null directory from afsGetScopeDir reaches the script as an empty string.
        return afsGetScopeDir() ?: ""
    }

    // --- apis (http/download/track) ---
    fun track(trackDataStr: String) {
        // The raw payload is logged before parsing, which the two other track methods do not do.
        Logger3.i("JsNative", "track: $trackDataStr")
        try {
            // Parsed with GsonUtil's numeric Gson into TrackData; malformed JSON is caught and
            // logged, so nothing is sent in that case.
            val trackData = GsonUtil.getNumericGson().fromJson(trackDataStr, TrackData::class.java)
            Tracker.trackAll(trackData)
        } catch (e: Exception) {
            Logger3.e("JsNative", "track: ", e)
        }
    }
    /**
     * Same parsing as track, but the data goes only to Tracker.trackToUmeng instead of
     * Tracker.trackAll.
     */
    fun trackToUmeng(trackDataStr: String) {
        try {
            val trackData = GsonUtil.getNumericGson().fromJson(trackDataStr, TrackData::class.java)
            Tracker.trackToUmeng(trackData)
        } catch (e: Exception) {
            Logger3.e("JsNative", "trackToUmeng: ", e)
        }
    }
    /**
     * Same parsing again, sent only through Tracker.trackToFeibao.
     */
    fun trackToFeibao(trackDataStr: String) {
        try {
            val trackData = GsonUtil.getNumericGson().fromJson(trackDataStr, TrackData::class.java)
            Tracker.trackToFeibao(trackData)
        } catch (e: Exception) {
            Logger3.e("JsNative", "trackToFeibao: ", e)
        }
    }
    fun sendEvent(eventId: String, json: String) {
        Logger3.i("JsNative", "sendEvent: eventId = $eventId, json = $json")
        // Forwards both strings unchanged; eventId and json are logged first.
        SendEventHelper.sendProcessEventWithJson(eventId, json)
    }
    /**
     * Returns the DownloadManager id, or -1 when localFileName would land outside the app's
     * external "download" folder; the script can use the id as a key for the record saved at the
     * end.
     */
    fun download(url: String, localFileName: String): Long {
        val downloadManager = ContextUtil.getApplication().getSystemService(DownloadManager::class.java)
        val request = DownloadManager.Request(Uri.parse(url))

        val localDir = "download"
        // This check runs before anything is enqueued, so a rejected name never reaches
        // DownloadManager.
        if (!isInsideExternalDir(localDir, localFileName)) {
            Logger3.e("JsNative", "download: invalid localFileName = $localFileName")
            return -1L
        }
        FileUtils.getExternalFile(ContextUtil.getApplication(), "download", localFileName)
        // The destination is relative to the app's external files dir, e.g. localFileName
        // "pack/a.zip" gives "download/pack/a.zip".
        val localFilePath = "$localDir/$localFileName"

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setDestinationInExternalFilesDir(ContextUtil.getApplication(), null, localFilePath)
        // A null DownloadManager makes the !! throw here, before anything is stored.
        val downloadId = downloadManager!!.enqueue(request)
        // The record saved under the download id as key lets a later lookup map the id back to its
        // url and relative path.
        val rawSpValue = JSONObject()
        rawSpValue.put("id", downloadId)
        rawSpValue.put("relativeFilePath", localFilePath)
        rawSpValue.put("url", url)
        afsSetSpString(downloadId.toString(), rawSpValue.toString())
        return downloadId
    }
    /**
     * Both paths are canonicalized, so ".." segments and symlinks are resolved before comparing.
     * The target must lie strictly below base: "../x" resolves beside the folder and fails, and ""
     * or "." resolve to base itself and fail because of the appended separator.
     */
    private fun isInsideExternalDir(localDir: String, fileName: String): Boolean {
        val base = File(ContextUtil.getApplication().getExternalFilesDir(null), localDir).canonicalFile
        val target = File(base, fileName).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }
    /**
     * The work runs in mgr.ioScope, and blockingGet holds that io thread, not the main one, until
     * the response arrives. Both success and failure are delivered as the "onNativeHttpResponse" event.
     */
    fun httpPost(reqId: String, url: String, headers: String, paramsJson: String) {
        mgr.ioScope.launch {
            try {
                // The first argument is true here and false in httpGet; reqId travels inside the
                // request so the script can match the response to its call.
                val jsRequest = JsHttpRequest(true, url, headers, paramsJson, reqId)
                val request = Gson().toJson(jsRequest)
                val resultJson = ContextUtil.getInitializer().getIpcClient()
                    .requestSingle(4, -10, request)
                    .blockingGet()
                // The IPC result string is forwarded to the script as is, without parsing.
                mgr.onEvent("onNativeHttpResponse", resultJson)
            } catch (th: Throwable) {
                // The error payload carries reqId too, with code -1.
                val errorJson = GsonUtil.buildErrorJson(reqId, -1, th)
                mgr.onEvent("onNativeHttpResponse", errorJson.toString())
            }
        }
    }
    /**
     * Same flow as httpPost but with the flag false and an empty params string; the response or
     * error arrives as the same "onNativeHttpResponse" event.
     */
    fun httpGet(reqId: String, url: String, headers: String) {
        mgr.ioScope.launch {
            try {
                val jsRequest = JsHttpRequest(false, url, headers, "", reqId)
                val request = Gson().toJson(jsRequest)
                val resultJson = ContextUtil.getInitializer().getIpcClient()
                    .requestSingle(4, -10, request)
                    .blockingGet()
                mgr.onEvent("onNativeHttpResponse", resultJson)
            } catch (th: Throwable) {
                // As in httpPost, the error payload carries reqId with code -1, so the script can
                // tell which request failed.
                val errorJson = GsonUtil.buildErrorJson(reqId, -1, th)
                mgr.onEvent("onNativeHttpResponse", errorJson.toString())
            }
        }
    }
    /**
     * Returns at once; the result arrives asynchronously. retry(3) resubscribes up to three times,
     * so at most four requests are made, and the 20-second timeout sits after retry, so it bounds
     * all attempts together.
     */
    fun fetchVideoInfo(roleId: Int, stopServiceIfError: Boolean) {
        Logger3.i("JsNative", "fetchVideoInfo() called with: roleId = $roleId, stopServiceIfError = $stopServiceIfError")
        // The subscription is handed to mgr so the manager holds it; both callbacks call
        // clearCompletedDisposable when they finish.
        mgr.addDisposable(
            WallpaperUtils.requestSecKey("jsEngine", roleId)
                .retry(3)
                .timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ response ->
                    Logger3.i("JsNative", "fetchVideoInfo: done. roleId = $roleId")
                    // The parsed key goes to the manager, not back to the script directly.
                    mgr.onVideoKeyUpdated(roleId, WallpaperUtils.parseSecKey(response))
                    mgr.clearCompletedDisposable()
                }, { e: Throwable ->
                    Logger3.issueReporter.report("fetchVideoInfo: roleId = $roleId", e)
                    // Only when the caller asked for it does a failed key load stop the wallpaper;
                    // otherwise the error is just reported.
                    if (stopServiceIfError) {
                        Logger3.w("JsNative", "fetchVideoInfo: 从服务器加载密钥失败，关闭壁纸。")
                        IWallpaperApi.get().stop("stopServiceIfError & reload Key failed.")
                    }
                    mgr.clearCompletedDisposable()
                }),
        )
    }
    /**
     * delay and isLoop go straight to the scene's gameTimer; the id is expected to come from
     * generateTimerId so that it can later be passed to removeTimer.
     */
    fun addTimer(id: Int, delay: Long, isLoop: Boolean) {
        Logger3.i("JsNative", "addTimer() called with: id = $id, delay = $delay, isLoop = $isLoop")
        mgr.runMainBlocking {
            mgr.sceneManager.gameTimer.addJsTimer(id, delay, isLoop)
        }
    }
    fun removeTimer(id: Int) {
        mgr.runMainBlocking { mgr.sceneManager.gameTimer.removeTimer(id) }
    }
    /**
     * Unlike add, remove and clear, id generation is not wrapped in runMainBlocking and reads
     * gameTimer on the calling thread.
     */
    fun generateTimerId(): Int {
        return mgr.sceneManager.gameTimer.nextTimerId()
    }
    fun clearTimers() {
        mgr.runMainBlocking {
            mgr.sceneManager.gameTimer.clearTimers()
        }
    }

    /**
     * Returns a JSON string rather than an object. appVersion is DesktopState.mode, the same value
     * getAppVersionCode returns.
     */
    fun getSystemInfo(): String {
        val deviceInfo = JSONObject()
        deviceInfo.put("systemVersion", Build.VERSION.SDK_INT)
        deviceInfo.put("appVersion", DesktopState.mode)
        deviceInfo.put("model", Build.MODEL)
        deviceInfo.put("brand", Build.BRAND)
        // Build.TIME is in milliseconds, so this yields whole seconds, e.g. 5500 ms becomes 5.
        deviceInfo.put("buildTime", Build.TIME / 1000)
        deviceInfo.put("manufacturer", Build.MANUFACTURER)
        deviceInfo.put("screenHeight", DisplayUtil.getScreenHeight(ContextUtil.getApplication()))
        deviceInfo.put("screenWidth", DisplayUtil.getScreenWidth(ContextUtil.getApplication()))
        return deviceInfo.toString()
    }
    fun getPackageName(): String {
        // The !! makes a null package name throw to the script instead of returning null.
        return mgr.context.packageName!!
    }
    fun getOverseaSupportLanguageCode(): String {
        return LanguageHelper.getOverseaSupportLanguageCode()
    }
    /**
     * Any failure, including a missing PowerManager, is logged and reported as not interactive.
     */
    fun getDeviceIsInteractive(): Boolean {
        return try {
            mgr.context.getSystemService(PowerManager::class.java)!!.isInteractive
        } catch (th: Throwable) {
            Logger3.e("JsNative", "getDeviceIsInteractive: ", th)
            false
        }
    }
    fun getDeviceIsKeyguardLocked(): Boolean {
        // The keyguard state is read through NetworkUtil.isKeyguardLocked with the manager's
        // context.
        return NetworkUtil.isKeyguardLocked(mgr.context)
    }
    /**
     * The battery methods all read from the Battery helper built from mgr.context; percent comes
     * back as a Double and charge speed as a String.
     */
    fun getBatteryStatus(): Int {
        return battery.getBatteryStatus()
    }
    fun getBatteryPercent(): Double {
        return battery.getBatteryPercent()
    }
    fun getBatteryIsChargeOut(): Boolean {
        return battery.getBatteryIsChargeOut()
    }
    fun getBatteryChargeSpeed(): String {
        return battery.getChargeSpeed()
    }
    fun setManagerVideoInfo(key: String, iv: String) {
        // Sets the key and iv on sceneManager directly on the calling thread, without
        // runMainBlocking.
        mgr.sceneManager.setKeyAndIv(key, iv)
    }
    fun getVideoInfo(roleId: Int): String {
        return try {
            // Any failure yields an empty string, so the script cannot tell an error apart from an
            // empty stored value.
            WallpaperUtils.getVideoInfo(mgr.context, roleId)
        } catch (th: Throwable) {
            Logger3.e("JsNative", "getVideoInfo: ", th)
            ""
        }
    }
    fun saveVideoInfo(roleId: Int, key: String) {
        // Only a masked form of key is logged; failures while saving are logged and not reported
        // back.
        Logger3.i("JsNative", "saveVideoInfo: roleId = $roleId, key = ${StringUtil.mask(key)}")
        try {
            WallpaperUtils.saveVideoInfo(roleId, key)
        } catch (th: Throwable) {
            Logger3.e("JsNative", "saveVideoInfo: ", th)
        }
    }
    fun getAppVersionCode(): Int {
        return DesktopState.mode
    }
    fun setSceneEmpty(isEmpty: Boolean) {
        // Both scene flags are passed straight to mgr without runMainBlocking.
        mgr.jsSetSceneEmpty(isEmpty)
    }
    fun setSceneInited(isInited: Boolean) {
        mgr.jsSetSceneInited(isInited)
    }
    fun onPause() {
        // Pause and resume run through runMainBlocking, whereas forceStop below only calls
        // mgr.scheduleStop and returns.
        mgr.runMainBlocking { mgr.onPause() }
    }
    fun onResume() {
        mgr.runMainBlocking { mgr.onResume() }
    }
    fun forceStop() {
        Logger3.i("JsNative", "forceStop() called")
        mgr.scheduleStop()
    }
}
