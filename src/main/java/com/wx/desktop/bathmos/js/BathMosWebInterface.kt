/*
 * Bridges a WebView page to native features. Each @JavascriptInterface method either returns a
 * value at once or reports later by passing a page function name and a string to jsApi.callJs or
 * jsApi.notifyCallback. Calls fan out to download, wallpaper, pendant, phone-call, payment,
 * keyguard and IPC services, and the nested DownloadListener classes turn download events into
 * comma-separated progress strings. Shared state is the two ad callback names written by
 * showVideoAd and read by onEvent, a Main-dispatcher scope, and the EventBus registration made in
 * init, which destroy must undo. Many entry points return early unless the inherited
 * isAutoDisposeEnabled flag is set.
 */
package com.wx.desktop.bathmos.js

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.annotation.ChecksSdkIntAtLeast
import androidx.annotation.RequiresApi
import androidx.collection.ArrayMap

import com.google.gson.Gson
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.googlepay.GooglePayModule
import com.wx.desktop.api.oaps.IOapsDownloaderProvider
import com.wx.desktop.api.pendant.IPendantApiProvider
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.api.pictorial.IPictorialProvider
import com.wx.desktop.api.privateapi.ISystemPrivateApiModule
import com.wx.desktop.api.videoad.IMengbaoAdProvider
import com.wx.desktop.api.wallpaper.IWallpaperApiProvider
import com.wx.desktop.bathmos.BathWebInterface
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.cache.BathCacheManager
import com.wx.desktop.bathmos.observer.BathJsApi
import com.wx.desktop.bathmos.observer.WebCodeError
import com.wx.desktop.bathmos.web.BathWebChromeClient
import com.wx.desktop.bathmos.web.BathWebFragment
import com.wx.desktop.common.bean.RoleTrialCbParam
import com.wx.desktop.common.dialog.RoleTrialDialogManager
import com.wx.desktop.common.download.DownloadFailType
import com.wx.desktop.common.ini.constant.SettingEventType
import com.wx.desktop.common.shortcut.ShortcutTool
import com.wx.desktop.common.util.CommonPrefs
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.PendantPermissionHelper
import com.wx.desktop.common.util.ScreenDataManager
import com.wx.desktop.common.util.SDKTrasParams
import com.wx.desktop.common.web.WebActivity
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.bean.TrialDialogParam
import com.wx.desktop.core.threadPool.BackgroundExecutor
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.core.web.response.CommonWebResponse
import com.wx.desktop.core.web.response.ResultData

import utils.AppInfoUtils
import app.util.ProcessUtil
import utils.CameraPermissionUtils
import utils.DesktopUtils
import utils.DisplayUtils
import utils.MediaSaveUtils
import utils.RomUtils
import utils.StorageUtils
import app.util.StringUtil

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import logging.Logger

import app.AppContext as App

import io.reactivex.android.schedulers.AndroidSchedulers
import downloader.DownloadListener
import downloader.DownloadRequestBuilder
import downloadmanager.DownloadManager
import usage.PhoneUsageReporter
import app.datastore.SendEventHelper
import app.datastore.PreferenceUtil
import dialog.DialogUtils
import io.reactivex.schedulers.Schedulers
import resource.ApkInstaller
import resource.ResDownloader
import resource.RoleResInfo
import numbers.NumberFormatter
import track.TrackChecker
import track.TrackManager
import pendant.PendantCallback
import logupload.LogUploader

import com.wx.desktop.bathmos.observer.WebViewJsApi
import kotlin.jvm.internal.Ref
import logging.Logger3
import util.ImageSaveCallback

open class BathMosWebInterface(
    app: App,
    jsApi: BathJsApi,
    fragment: BathWebFragment
) : BathWebInterface(app, jsApi, fragment), CoroutineScope {

    /**
     * Forwards a download's progress and failures to the page function cbName, tagged with index.
     * Progress 40 for index 7 becomes "40,7", and a failure whose type value is 2 becomes "-2,7".
     * Success is only logged, and an empty cbName sends nothing. downloadUpdateRes creates it with
     * the role ID as index.
     */
    class DownloadIndexedNotifyCallback(private val cbName: String, private val bridge: BathMosWebInterface, private val index: Int) : DownloadListener {
        override fun onSuccess(id: String) {
            Logger3.info("webinterface", "success id=$id")
        }

        override fun onProgress(id: String, progress: Int) {
            if (!StringUtil.isEmpty(cbName)) {
                bridge.jsApi.notifyCallback(cbName, "$progress,$index")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if (!StringUtil.isEmpty(cbName)) {
                bridge.jsApi.notifyCallback(cbName, "-${downloadFailType.value},$index")
            }
        }
    }

    /**
     * Sends the same "progress,index" and "-value,index" strings as DownloadIndexedNotifyCallback,
     * testing cbName with isNotEmpty. downloadRes creates it with the role ID as index.
     */
    class DownloadIndexedProgressCallback(private val cbName: String, private val bridge: BathMosWebInterface, private val index: Int) : DownloadListener {
        override fun onSuccess(id: String) {
            Logger3.info("webinterface", "success id=$id")
        }

        override fun onProgress(id: String, progress: Int) {
            if (cbName.isNotEmpty()) {
                bridge.jsApi.notifyCallback(cbName, "$progress,$index")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if (cbName.isNotEmpty()) {
                bridge.jsApi.notifyCallback(cbName, "-${downloadFailType.value},$index")
            }
        }
    }

    /**
     * Unindexed listener used by downloadApp. Success sends "100", progress sends the bare number
     * such as "55", and failure sends the negated type value such as "-2". Nothing is sent when
     * cbProgress is empty.
     */
    class DownloadProgressCallback(private val cbProgress: String, private val bridge: BathMosWebInterface) : DownloadListener {

        override fun onSuccess(id: String) {
            if (!StringUtil.isEmpty(cbProgress)) {
                bridge.jsApi.notifyCallback(cbProgress, "100")
            }
        }

        override fun onProgress(id: String, progress: Int) {
            if (!StringUtil.isEmpty(cbProgress)) {
                bridge.jsApi.notifyCallback(cbProgress, "$progress")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if (!StringUtil.isEmpty(cbProgress)) {
                bridge.jsApi.notifyCallback(cbProgress, "-${downloadFailType.value}")
            }
        }
    }

    /**
     * Reports a gallery save to the page function cbName: "0" on failure and "1" on finish, after
     * which a media scan for fileName is queued.
     */
    class MediaSaveCallback(private val bathWebInterface: BathMosWebInterface, private val cbName: String?, private val fileName: String) : ImageSaveCallback {

        override fun onFailed() {
            Logger3.info("webinterface", "getImgAndSaveTopDCIM-onFailed")
            bathWebInterface.jsApi.notifyCallback(cbName, "0")
        }

        override fun onFinish() {
            Logger3.info("webinterface", "getImgAndSaveTopDCIM-onFinish")
            bathWebInterface.jsApi.notifyCallback(cbName, "1")
            // The scan is queued on the RxJava io scheduler, so onFinish returns right after
            // notifying the page and does not wait for scanFile.
            Schedulers.io().scheduleDirect {
                refreshMediaScan(fileName)
            }
        }

        private fun refreshMediaScan(fileName: String) {
            DownloadManager.getInstance().scanFile(fileName, true)
        }

    }

    /**
     * Listener for list downloads. Progress and failures go to cbName as "progress,index" and
     * "-value,index", while each completed file is announced to the name held in zipCallbackName.
     * The Ref holder is read when the event fires, not when the listener is built, and an empty
     * name there suppresses the completion notice.
     */
    class ZipDownloadCallback(private val cbName:String,private val bridge:BathMosWebInterface,private val index:Int,private val zipCallbackName:Ref.ObjectRef<String>) : DownloadListener{
        override fun onSuccess(id: String) {
            Logger3.info("webinterface", "success id=$id")
            if(!StringUtil.isEmpty(zipCallbackName.element)){
                // Maps the finished task ID to a type using the index suffix. With index 7,
                // "zeroth.zip7" gives 0, "first.zip7" gives 1 and any other ID gives 2, so the
                // page receives "0,7", "1,7" or "2,7".
                val type:Int = when(id){
                    "zeroth.zip$index"->0
                    "first.zip$index"->1
                    else->2
                }
                bridge.jsApi.notifyCallback(zipCallbackName.element,"$type,${index}")
            }
        }

        override fun onProgress(id: String, progress: Int) {
            if(!StringUtil.isEmpty(cbName)){
                bridge.jsApi.notifyCallback(cbName,"$progress,$index")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if(!StringUtil.isEmpty(cbName)){
                bridge.jsApi.notifyCallback(cbName,"-${downloadFailType.value},$index")
            }
        }

    }


    /**
     * Names of the page functions to call when EVENT_ON_AD_FINISHED or EVENT_ON_AD_CLICK arrives
     * in onEvent. Both are null until showVideoAd runs, and each later showVideoAd call replaces
     * them, so only the latest pair is reached.
     */
    private var adFinishCallback: String? = null
    private var adClickCallback: String? = null

    /**
     * Backs coroutineContext for the CoroutineScope this class implements, and destroy cancels it.
     * The launch calls in this class go through interfaceScope instead.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Resolved from its factory on first use and then reused by every wallpaper call on this
     * instance.
     */
    private val wallpaperApi: IWallpaperApiProvider by lazy {
        IWallpaperApiProvider.FACTORY.get()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Registers for onEvent delivery as soon as the bridge is built. The registration lasts until
     * destroy unregisters it.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Checks free storage before a download. The byte total gets 10% headroom and is converted to
     * MB, so 100 MB (104857600 bytes) becomes 110.0. With that total, 100 MB free fails and 120 MB
     * free passes. On failure the page function cbProgress, if named, receives
     * "-<MEMORY_NOT_ENOUGH_FAIL value>,roleID" and false is returned, and the callers then stop.
     */
    private fun checkDownload(roleID: Int, allSize: Long, cbProgress: String): Boolean{
        val freeSize = StorageUtils.getFreeSpaceMb(ContextUtil.getContext())
        val allSizeM = NumberFormatter.round(allSize * 1.1 / 1024.0 / 1024.0)
        Logger.log.i(
            "webinterface",
            "checkDownload allSizeM : $allSizeM , freeSize : ${freeSize}M allSizeM > freeSize : ${allSizeM > freeSize}"
        )
        if (allSizeM > freeSize) {
            Logger.log.w("webinterface", "checkDownload: 空间不足")
            if (!StringUtil.isEmpty(cbProgress))
                jsApi.callJs(cbProgress, "-${DownloadFailType.MEMORY_NOT_ENOUGH_FAIL.value},$roleID");
            return false
        }
        return true
    }

    /**
     * Turns the role's wallpaper on or off. When enabling with a positive role ID, the two ROMs
     * checked through RomUtils get a dialog first: the permission-page dialog the first time, then
     * the retry dialog once KEY_WALLPAPER_ALERT is stored. Other ROMs set the wallpaper directly.
     * A role ID of 0 or less is reported and ignored. Disabling stops the wallpaper only when it
     * is running. from tags the caller: 1 from useFunctionInternal and 2 from openWallpaper.
     */
    private fun checkOpenOrCloseWallpaper(wallpaper: Boolean, roleID: Int, isOpenLock: Boolean, from: Int) {
        Logger.log.i(
            "webinterface",
            "checkOpenOrCloseWallpaper() called with: wallpaper = $wallpaper, roleID = $roleID, isOpenLock = $isOpenLock, from = $from"
        )
        if (wallpaper) {
            if (roleID > 0) {
                if (RomUtils.isVivo() || RomUtils.isXiaomi()) {
                    //小米vivo第一次设置壁纸 申请权限
                    if (PreferenceUtil.getBoolean(KEY_WALLPAPER_ALERT, false)) {
                        interfaceScope.launch {
                            showRetryWallpaperDialog(roleID, isOpenLock, from)
                        }
                    } else {
                        interfaceScope.launch {
                            showAppPermissionPageDialog(roleID, isOpenLock, from)
                        }
                    }
                } else {
                    wallpaperApi.setWallpaper(
                        ContextUtil.getContext(),
                        roleID,
                        isOpenLock,
                        from
                    )

                }
            } else {
                Logger.issueReporter.report("useFunction set wallpaper roleId 0, ignored.")
            }
        } else {
            if (wallpaperApi.isRunning) {
                wallpaperApi.stop("bath_mos $from")
            }
        }
    }

    /**
     * Applies a role's features from a JSON payload in this order: trial handling or role ID,
     * pendant flags, pendant start/update/request, wallpaper, phone-call show, then the page
     * callback and a final IPC request. roleID, lock, wallpaper and phone are required. A missing
     * one throws JSONException, which is logged, and cbJS is never called. Nothing happens when
     * the fragment has no activity.
     */
    private fun useFunctionInternal(cbJS: String, jsonString: String) {
        val activity = fragment.activity() ?: return
        try {
            val json = JSONObject(jsonString)
            val roleID = json.getInt("roleID")
            val isLock = json.getBoolean("lock")
            val isWallpaper = json.getBoolean("wallpaper")
            val isPhone = json.getBoolean("phone")

            // A trial (isTry true) only calls requestOverlayPermission on API 24+ and leaves the
            // stored current role unchanged. A normal call stores roleID through SDKTrasParams.
            val isTry = json.optBoolean("isTry")
            if (isTry) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    requestOverlayPermission()
                }
            } else {
                SDKTrasParams.setCurrentRoleId(roleID)
            }

            // Both pendant flags default to true when absent, and both are stored before any
            // pendant call below.
            val isPendant = json.optBoolean("pendant", true)
            val isShowPendant = json.optBoolean("showPendant", true)
            Logger.log.i("webinterface", "useFunctionInternal pendant: $isPendant, showPendant: $isShowPendant")
            SpUtils.setShowPendant(isShowPendant)
            SpUtils.setPendantEnabled(isPendant)
            mApplication.ipcClient().requestAsync(3, 3, "$isWallpaper")
            val pendantApi = IPendantApiProvider.FACTORY.resolve()
            // There are three pendant cases. Enabled with overlay permission updates a running
            // pendant or starts a new one. Enabled without permission only updates a pendant that
            // is already running and never starts one. Disabled sends requestPendant with
            // pushToTail when one is running.
            if (isPendant) {
                if (Settings.canDrawOverlays(activity)) {
                    if (ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)) {
                        pendantApi.updatePendant(roleID, "useFunctionInternal")
                    } else {
                        val option = StartPendantOption(true, true, roleID).startMine()
                        // 如果免打扰开关设置为关闭，不让菜单中显示可手动修改的免打扰开关
                        option.disableNoDisturb = !isShowPendant

                        pendantApi
                            .startPendant(
                                ContextUtil.getContext(), "webinterface useFunctionInternal",
                                option
                            )
                    }
                } else {
                    if (ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)) {
                        Logger.log.i("webinterface", "useFunctionInternal : 2 : wallpaper : $isWallpaper")
                        IPendantApiProvider.FACTORY.resolve()
                            .updatePendant(roleID, "useFunctionInternal")
                    }
                }
            } else {
                if (ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)) {
                    IPendantApiProvider.FACTORY.resolve().requestPendant(
                        "webinterface useFunctionInternal",
                        PendantCallback(pushToTail = true)
                    )
                }
            }
            checkOpenOrCloseWallpaper(isWallpaper, roleID, isLock, 1)
            // The phone-call show is applied only when phone is true and phoneParam is present,
            // and applyPhoneCall's Int result is ignored. In every other case SpUtils records that
            // no phone-call show exists.
            if (isPhone && json.has("phoneParam")) {
                val phoneParam = json.getString("phoneParam")
                applyPhoneCall(phoneParam)
            } else {
                SpUtils.setPhoneCallIsExits(false)
            }

            // The page callback gets an empty string once all steps have been issued. Wallpaper
            // dialogs and pendant work may still be pending at this point.
            jsApi.callJs(cbJS, "")
            Logger.log.i("webinterface", "useFunctionInternal 小窝一键入住")
            mApplication.ipcClient().requestAsync(2, 13, "")
        } catch (e: JSONException) {
            Logger.log.e("webinterface", "useFunctionInternal", e)
        }
    }

    /**
     * Downloads an image into the app's files directory under fileName. On success, on API 29+, it
     * copies the image into the gallery and reports "1" or "0" to cbJsMethod through
     * MediaSaveCallback. Download progress goes separately to the page's downloadProgress
     * function, with 200 for success and -1 for failure. Empty arguments, names that resolve
     * outside filesDir, and a same-named task already started in state 1 make it return with no
     * callback. Below API 29 the download still runs, but cbJsMethod gets nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun getImgAndSaveTopDCIM(fileName: String, downloadPath: String, cbJsMethod: String) {
        try {
            val savePath = ContextUtil.getContext().filesDir.absolutePath + "/" + fileName
            Logger.log.i("webinterface", "getImgAndSaveTopDCIM savePath : $savePath imgPath: $downloadPath")
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadPath)) {
                return
            }
            // Refuses names that escape filesDir. For example, "../x" resolves to the parent
            // directory and is rejected before any download starts.
            if (!isInsideDir(ContextUtil.getContext().filesDir.absolutePath, fileName)) {
                Logger.log.e("webinterface", "getImgAndSaveTopDCIM invalid fileName: $fileName")
                return
            }
            val task = DownloadManager.getInstance().getTask(fileName)
            // Skips a second request while the same-named task is started and in state 1, which
            // the log labels as downloading.
            if (task != null && task.isStarted() && task.getState() == 1) {
                Logger.log.i("webinterface", "getImgAndSaveTopDCIM fileName DOWNLOADER_STATE_DOWNLOADING")
                return
            }
            DownloadRequestBuilder().start(
                fileName, -1, fileName, downloadPath,
                savePath, "", 0L, object : DownloadListener {
                    override fun onSuccess(id: String) {
                        sendDownloadProgress(id, 200)
                        // Builds <DCIM>/<package>/<fileName>.png, so fileName "card" with package
                        // "a.b" gives <DCIM>/a.b/card.png. That gallery entry is removed before
                        // the new image is saved.
                        val dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                                "/" + ContextUtil.getContext().packageName + "/" + fileName + ".png"
                        MediaSaveUtils.deleteFromGallery(ContextUtil.getContext(), dcimPath)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaSaveUtils.saveImageToGallery(
                                ContextUtil.getContext(), savePath, fileName,
                                MediaSaveCallback(this@BathMosWebInterface, cbJsMethod, fileName)
                            )
                        } else {
                            Logger.log.e("webinterface", "success: not support system < 8.0")
                        }
                    }

                    override fun onProgress(id: String, progress: Int) {
                        sendDownloadProgress(id, progress)
                    }

                    override fun onFail(id: String, downloadFailType: DownloadFailType) {
                        sendDownloadProgress(id, -1)
                    }
                })
        } catch (e: Exception) {
            Logger.log.e("webinterface", "getImgAndSaveTopDCIM", e)
        }
    }

    /**
     * Canonicalizes both paths, resolving "..", "." and symlinks, and requires the target to start
     * with the base path plus a separator. With base /d/files, "img/a.png" passes and "../b"
     * becomes /d/b and fails. An empty child or "." becomes /d/files itself and also fails,
     * because the separator is missing.
     */
    private fun isInsideDir(base: String, child: String): Boolean {
        val baseDir = File(base).canonicalFile
        val target = File(baseDir, child).canonicalFile
        return target.path.startsWith(baseDir.path + File.separator)
    }

    /**
     * Sends {"id":taskId,"process":process} to the page's downloadProgress function.
     * getImgAndSaveTopDCIM passes the download percentage here, or 200 on success and -1 on
     * failure.
     */
    private fun sendDownloadProgress(taskId: String, process: Int) {
        val jsonMap = ArrayMap<String, Any?>()
        jsonMap["id"] = taskId
        jsonMap["process"] = process
        jsApi.callJs("downloadProgress", Gson().toJson(jsonMap))
    }

    /**
     * Stores KEY_WALLPAPER_ALERT before the dialog is shown, so later wallpaper requests take the
     * retry-dialog path even if this dialog is cancelled. OK opens the app permission page and
     * hands its result, with the role, lock flag and caller tag, to appPermissionPageCallback.
     */
    private fun showAppPermissionPageDialog(roleId: Int, isOpenLock: Boolean, from: Int) {
        PreferenceUtil.putBoolean(KEY_WALLPAPER_ALERT, true)
        //第一次创建角色设置壁纸，需要设置权限
        AlertDialog.Builder(fragment.activity())
            .setMessage(R.string.grant_wallpaper_permission)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                fragment.launchForResult(AppInfoUtils.createAppPermissionPageIntent(fragment.activity()))
                    .observe(fragment.activity()!!, appPermissionPageCallback(this, roleId, isOpenLock, from))
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * Shows a retry dialog with a ROM-specific message. OK sets the wallpaper right away, while
     * cancel falls back to the permission-page dialog.
     */
    private fun showRetryWallpaperDialog(roleId: Int, isOpenLock: Boolean, from: Int) {
        val str = if (RomUtils.isXiaomi()) R.string.ask_wallpaper_permission_xiaomi else R.string.ask_wallpaper_permission_vivo
        AlertDialog.Builder(fragment.activity())
            .setMessage(str)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                wallpaperApi.setWallpaper(ContextUtil.getContext(), roleId, isOpenLock, from)
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                showAppPermissionPageDialog(roleId, isOpenLock, from)
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * Shows an explanation dialog, then after dismissal requests READ_EXTERNAL_STORAGE and passes
     * the result to sdReadPermissionCallback. Without an activity it does nothing.
     */
    private fun showRequestSDReadPermissionDialog() {
        val activity = fragment.activity() ?: return
        DialogUtils.AppDialogBuilder(activity)
            .setTitle(R.string.hint)
            .setMessage(R.string.request_sd_card_permission_tip)
            .setPositiveButton(R.string.i_know) { dialog, _ ->
                dialog.dismiss()
                fragment.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .observe(activity, sdReadPermissionCallback(this))
            }
            .create().show()
    }

    /**
     * Opens the image picker on internal-storage images and hands the pick result to
     * realUpdateImgCallback. It needs an attached activity.
     */
    private fun realUpdateImg() {
        val activity = fragment.activity() ?: return
        Logger.log.i("webinterface", "start upload img")
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*")
        fragment.launchForResult(intent).observe(activity, realUpdateImgCallback(activity, this))
    }

    /**
     * Runs PendantPermissionHelper.checkAndRequest only when the wallpaper is not running. With a
     * running wallpaper it does nothing.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(Build.VERSION_CODES.N)
    private fun requestOverlayPermission() {
        val isRunning = wallpaperApi.isRunning
        if (!isRunning) {
            PendantPermissionHelper.checkAndRequest(ContextUtil.getContext(), fragment.activity())
        }
    }

    /**
     * Sends the trial JSON over IPC and resubscribes up to three more times if it errors. Work and
     * callbacks stay on the io scheduler, and the subscription is handed to addDisposable.
     */
    private fun saveTrialInfoAndStartTimer(json: String) {
        val task = ContextUtil.getApp().ipcClient()
            .requestSingle(2, -3, json)
            .retry(3L)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                trialInfoSavedCallback(),
                trialInfoErrorCallback())
        addDisposable(task)
    }

    /**
     * Pins a shortcut whose intent opens uriString. id, label, icon and uriString must all be
     * non-empty, otherwise callbackMethodName receives "-1". When they are all set, it receives
     * the tool's result re as a string. An empty param returns with no callback, and malformed
     * JSON throws out of the method. Without an activity, the application context is used.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun addShortcut(param: String) {
        Logger.log.i("webinterface", "param:$param")
        if (TextUtils.isEmpty(param)) {
            return
        }
        val json = JSONObject(param)
        //快捷方式的唯一ID号
        val id = json.optString("id")
        //快捷方式标题
        val shortLabel = json.optString("label")
        //快捷方式Icon
        val shortcutIcon = json.optString("icon")
        //跳转的URL地址
        val uriString = json.optString("uriString")
        //回调给h5的方法名
        val callbackMethodName = json.optString("callbackMethodName")

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(shortLabel) || TextUtils.isEmpty(shortcutIcon) || TextUtils.isEmpty(
                uriString
            )
        ) {
            Logger.log.e("webinterface", "param is null")
            jsApi.callJs(callbackMethodName, "-1")
            return
        }
        val shortcutTool = ShortcutTool()
        val context = fragment.activity() ?: ContextUtil.getContext()
        shortcutTool.addShortcutFromUrl(
            id, context, Intent().apply {
                data = Uri.parse(uriString)
            }, shortcutIcon, shortLabel
        ) { re, msg ->
            jsApi.callJs(callbackMethodName, "$re")
        }
    }

    /**
     * Validates the phone-call payload and starts applying it in the background. Returns -1 when
     * disabled, on parse errors, on paths that escape the external files directory, or when no
     * private API module resolves. Returns 1 once the background work is launched, before its
     * outcome is known. The page's phoneCallSettingResult function receives "0," when the module
     * is missing and when applying returns true. A false result or an exception sends nothing.
     */
    @JavascriptInterface
    fun applyPhoneCall(param: String): Int {
        if (!isAutoDisposeEnabled) return -1
        Logger.log.i("webinterface", "webinterface apply phone call")
        try {
            val jsonObject = JSONObject(param)
            val context = ContextUtil.getContext()
            val videoPath = jsonObject.getString("videoPath")
            val previewPath = jsonObject.getString("previewPath")
            // videoPath and previewPath are relative to the external files directory, so
            // "role/v.mp4" becomes <ext>/role/v.mp4. An empty previewPath skips its check and is
            // passed on as an empty path.
            val path = context.getExternalFilesDir("")!!.absolutePath + "/"
            if (!isInsideDir(path, videoPath) ||
                (!StringUtil.isEmpty(previewPath) && !isInsideDir(path, previewPath))) {
                Logger.log.e("webinterface", "applyPhoneCall invalid path: $videoPath, $previewPath")
                return -1
            }
            val videoAbPath = path + videoPath

            var previewAbPath = ""
            if (!StringUtil.isEmpty(previewPath))
                previewAbPath = path + previewPath

            val roleId = jsonObject.getString("resID")
            val roleName = jsonObject.getString("resName")
            val isSilently = jsonObject.getBoolean("isSilent")

            val videoProvider = ISystemPrivateApiModule.FACTORY.resolve()
            if (videoProvider == null) {
                jsApi.callJs("phoneCallSettingResult", "0,")
                return -1
            }

            interfaceScope.launch {
                try {
                    // The module call runs on the IO dispatcher. Exceptions are logged and not
                    // reported to the page.
                    val done = withContext(Dispatchers.IO) {
                        applyPhoneCallSuccess(
                            videoProvider,
                            context,
                            roleId,
                            roleName,
                            videoAbPath,
                            previewAbPath,
                            isSilently
                        )
                    }
                    if (done)
                        jsApi.callJs("phoneCallSettingResult", "0,")
                } catch (t: Throwable) {
                    Logger.log.e("webinterface", "applyPhoneCall: ", t)
                }
            }
        } catch (e: Exception) {
            Logger.log.e("webinterface", "applyPhoneCall", e)
            return -1
        }
        return 1
    }

    @JavascriptInterface
    fun backDesktop() {
        if (!isAutoDisposeEnabled) return
        val activity = fragment.activity() ?: return
        DesktopUtils.backToDesktop(activity)
    }

    /**
     * Only posts h5_back_finish on EventBus; it finishes nothing itself.
     */
    @JavascriptInterface
    fun backDesktopAndDestroy() {
        if (!isAutoDisposeEnabled) return
        val eventActionBaen = EventActionBean()
        eventActionBaen.eventFlag = "h5_back_finish"
        EventBus.getDefault().post(eventActionBaen)
    }

    @JavascriptInterface
    fun cameraPermissionCheck(): Boolean {
        if (!isAutoDisposeEnabled) return false
        return CameraPermissionUtils.hasCameraPermission(fragment.activity())
    }

    /**
     * The module is resolved on the calling thread. cancelPhoneCall then stops the show on the IO
     * dispatcher, does nothing for a null module and swallows its errors.
     */
    @JavascriptInterface
    fun canclePhoneCall() {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "cancle phone call")
        val provider = ISystemPrivateApiModule.FACTORY.resolve()
        interfaceScope.launch { cancelPhoneCall(provider) }
    }

    @JavascriptInterface
    fun checkResDownload(roleID: Int): Boolean {
        if (!isAutoDisposeEnabled) return false
        return RoleResInfo.isResDownloaded(roleID)
    }

    /**
     * Asks over IPC for a reply string and maps it through resetPermissionMapper. The result is
     * handled on the main thread by the success or error callback. It does not check
     * isAutoDisposeEnabled.
     */
    @JavascriptInterface
    fun checkResetWallpaperPermission() {
        val activity = fragment.activity() ?: run {
            Logger.log.w("webinterface", "saveTrialInfo: no act ??")
            return
        }
        val task = mApplication.ipcClient()
            .requestSingle(3, 1, "")
            .map (resetPermissionMapper())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                resetPermissionSuccessCallback(activity, this),
                resetPermissionErrorCallback()
            )
        addDisposable(task)
    }

    @JavascriptInterface
    fun clearCache() {
        BathCacheManager.getInstance().clear()
    }

    /**
     * Clears each role in a comma list on the background executor, then calls cbFinish with an
     * empty string. For example, "3,5" clears role 3 then role 5. An entry that is not an integer,
     * such as " 5", throws NumberFormatException on the executor thread, so later roles are
     * skipped and cbFinish is not called.
     */
    @JavascriptInterface
    fun clearRoleRes(roleIDs: String, cbFinish: String) {
        if (!isAutoDisposeEnabled) return
        if (StringUtil.isEmpty(roleIDs)) return
        BackgroundExecutor.getExecutor().execute {
            val ids = roleIDs.split(",").toTypedArray()
            for (roleID in ids) {
                ResDownloader.clearRoleRes(roleID.toInt())
            }
            jsApi.callJs(cbFinish, "")
        }
    }

    @JavascriptInterface
    fun clearRoleTrialInfo() {
        Logger.log.i("webinterface", "clearRoleTrialInfo() called")
        mApplication.ipcClient().requestAsync(
            2,
            18,
            ""
        )
    }

    @JavascriptInterface
    fun closeLockWallpaper(): Boolean {
        if (!isAutoDisposeEnabled) return false
        return wallpaperApi.closeLockWallpaper(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun closePendant() {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "closePendant: 免打扰开关设置开启")
        SpUtils.setShowPendant(false)
        IPendantApiProvider.FACTORY.resolve().initPendant(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun closeTrialDialog() {
        Logger.log.i("webinterface", "closeTrialDialog ")
        RoleTrialDialogManager.dismissTrialDialog()
    }

    @JavascriptInterface
    fun closeWallpaper() {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "run: closeWallpaper")
        wallpaperApi.stop("bathmos_closeWallpaper")
    }

    /**
     * Parses fileName and downloadPath from data and delegates to getImgAndSaveTopDCIM on API 26+.
     * Below that, or on a parse error, only a log line is written and cbJsMethod is never called.
     */
    @JavascriptInterface
    fun copyPicToCameraDir(data: String, cbJsMethod: String) {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "-------------- copyPicToCameraDir data : $data")
        try {
            val json = JSONObject(data)
            val fileName = json.getString("fileName")
            val downloadPath = json.getString("downloadPath")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getImgAndSaveTopDCIM(fileName, downloadPath, cbJsMethod)
            } else {
                Logger.log.e("webinterface", "copyPicToCameraDir: NOT SUPPORT system api < 8.0")
            }
        } catch (e: Exception) {
            Logger.log.e("webinterface", "copyPicToCameraDir", e)
        }
    }

    @JavascriptInterface
    fun destroyBathmos() {
        if (!isAutoDisposeEnabled) return
        fragment.activity()?.run {
                Logger.log.i("webinterface", "destroyBathmos finish Activity")
                finish()
            }
    }

    /**
     * Downloads the app package to <external files>/desktop.apk after a space check made with role
     * 0, so a shortage reports "-<value>,0" to cbProgress. The name "downloadapp" given here is
     * the key that getDownloadAppProgress and downloadRetry(0) pass to getTask. fileSize is in
     * bytes, and only JSONException is caught.
     */
    @JavascriptInterface
    fun downloadApp(param: String) {
        if (!isAutoDisposeEnabled) return
        try {
            Logger.log.i("webinterface", "downloadApp:$param")
            val context = ContextUtil.getContext()
            val json = JSONObject(param)
            val fileSize = json.getLong("fileSize") //byte
            val cbProgress = json.getString("cbProgress")
            if (!checkDownload(0, fileSize, cbProgress)) { return }

            val url = json.getString("url")
            val md5 = json.getString("md5")
            val path = context.getExternalFilesDir("")!!.absolutePath + "/" + "desktop.apk"
            DownloadRequestBuilder().start(
                "", -1, "downloadapp", url,
                path, md5, fileSize, DownloadProgressCallback(cbProgress, this))
        } catch (e: JSONException) {
            Logger.log.e("webinterface", "downloadApp", e)
        }
    }

    /**
     * Installs through the app-store module when it is available, returning false when the module
     * is missing. It also returns false when requestInstall refuses, after falling back to
     * downloadApp with the same param, so that param must also carry fileSize, url and md5.
     * Exceptions are logged and still return true. The progress callback is registered before the
     * install parameters are set.
     */
    @JavascriptInterface
    fun downloadAppStore(param: String): Boolean {
        if (!isAutoDisposeEnabled) return false
        val oapsProvider = IOapsDownloaderProvider.FACTORY.resolve() ?: run {
            Logger.log.e("webinterface", "downloadAppStore: oaps download module is not configured.")
            return false
        }
        try {
            Logger.log.i("webinterface", "downloadAppStore:$param")
            val json = JSONObject(param)
            val cbProgress = json.getString("cbProgress")
            val callback = AppStoreProgressCallback(jsApi, cbProgress)
            oapsProvider.setDownloadCallback(callback)

            // get params.
            val token = json.getString("token")
            val channel = "111111"
            val gamePkg = ContextUtil.getContext().packageName
            val gameChanel = "999999"

            // request install
            oapsProvider.setInstallParams(token,
                gamePkg, channel, gameChanel)
            val context = ContextUtil.getContext()
            if (!oapsProvider.requestInstall(context)) {
                downloadApp(param)
                return false
            }
        } catch (e: Exception) {
            Logger.log.e("webinterface", "downloadAppStore", e)
        }
        return true
    }

    /**
     * Downloads one role resource after checking space for fileSize1 plus fileSize2 bytes. A
     * missing cbProgress is reported but not fatal. ResDownloader gets the finish string
     * "cbFinish,kind,cbProgress", where kind is 1 when isFirstRes is true and 2 otherwise. For
     * example, "onDone", true and "onProg" give "onDone,1,onProg". Any exception is reported
     * through issueReporter.
     */
    @JavascriptInterface
    fun downloadRes(param: String) {
        if (!isAutoDisposeEnabled) return
        try {
            Logger.log.i("webinterface", "downloadRes:$param")
            val json = JSONObject(param)
            val spaceVideo = json.getLong("fileSize1") // byte
            val spaceRes = json.getLong("fileSize2") // byte
            var cbProgress = ""
            if (json.has("cbProgress")) {
                cbProgress = json.getString("cbProgress")
            }
            if (cbProgress.isEmpty()) {
                Logger.issueReporter.report("webinterface downloadRes: missing cbProgress filed.")
            }
            val roleID = json.getInt("roleID")
            if (!checkDownload(roleID, spaceVideo+spaceRes, cbProgress)) { return }

            val resUrl = json.getString("url")
            val md5 = json.getString("md5")
            val versionCodeRes = json.getInt("version")
            val isVideo = json.getBoolean("isFirstRes")
            ResDownloader.downloadRes(
                json.getString("roleName"),
                roleID, isVideo, resUrl, md5, versionCodeRes,
                json.getString("cbFinish") + "," +
                        (if (isVideo) 1 else 2) + "," +
                        cbProgress,
                DownloadIndexedProgressCallback(cbProgress, this, roleID),
                spaceVideo, spaceRes
            )
        } catch (e: Exception) {
            Logger.issueReporter.reportException(" webinterface downloadRes Error: ${e.message} ", e)
        }
    }

    /**
     * An ID of 0 retries the app package task "downloadapp". Any ID outside -2..0 retries each of
     * that role's download tasks that still exist. A non-numeric ID throws NumberFormatException
     * out of the call.
     */
    @JavascriptInterface
    fun downloadRetry(sRoleID: String) {
        if (!isAutoDisposeEnabled) return
        val roleID = sRoleID.toInt()
        if (roleID == -2) {
            //TODO 自升级
            Logger.log.w("webinterface", "downloadRetry: TODO self upgrade")
        } else if (roleID == -1) {
            Logger.log.w("webinterface", "downloadRetry: TODO 更新重试")
        } else if (roleID == 0) {
            DownloadManager.getInstance().getTask("downloadapp")?.retry()
        } else {
            val keys = RoleResInfo.getDownloadIds(sRoleID.toInt())
            keys.forEach {
                DownloadManager.getInstance().getTask(it)?.retry()
            }
        }
    }

    /**
     * Downloads update resources for a role after a combined space check. The kind in the finish
     * string "cbFinish,kind,cbProgress" is 2 when url1 is empty and 1 otherwise, so an empty url1
     * gives "onDone,2,onProg". Progress goes through DownloadIndexedNotifyCallback, tagged with
     * the role ID.
     */
    @JavascriptInterface
    fun downloadUpdateRes(param: String) {
        if (!isAutoDisposeEnabled) return
        try {
            Logger.log.i("webinterface", "downloadUpdateRes:$param")
            val json = JSONObject(param)
            val spaceVideo = json.getLong("fileSize1")
            val spaceRes = json.getLong("fileSize2")
            val isShowDialog = json.getBoolean("isShowDialog")
            val roleID = json.getInt("roleID")
            var cbProgress = ""
            if (json.has("cbProgress")) {
                cbProgress = json.getString("cbProgress")
            }
            if (!checkDownload(roleID, spaceVideo+spaceRes, cbProgress)) { return }

            val resUrl1 = json.getString("url1")
            val md51 = json.getString("md51")
            val versionCodeRes1 = json.getInt("version1")
            val resUrl2 = json.getString("url2")
            val md52 = json.getString("md52")
            val versionCodeRes2 = json.getInt("version2")
            val roleName = json.getString("roleName")
            val isVideo = if (StringUtil.isEmpty(resUrl1)) {
                2
            } else {
                1
            }
            ResDownloader.downloadUpdateRes(
                roleName,
                roleID, resUrl1, md51, versionCodeRes1, resUrl2, md52, versionCodeRes2,
                json.getString("cbFinish") + "," + isVideo + "," + cbProgress,
                DownloadIndexedNotifyCallback(cbProgress, this, roleID),
                spaceVideo, spaceRes
            )
        } catch (e: Exception) {
            Logger.log.e("webinterface", "downloadUpdateRes", e)
        }
    }

    /**
     * Downloads the files described by downloadResList after a space check against totalSize.
     * cbProgress gets "progress,roleID" strings. cbFileProgress is wrapped in a Ref for
     * ZipDownloadCallback and gets "type,roleID" as each file completes. Either name may be absent
     * and then defaults to empty.
     */
    @JavascriptInterface
    fun downloadUpdateResList(param: String) {
        if (!isAutoDisposeEnabled) return
        try {
            Logger.log.i("webinterface", "downloadUpdateResList:$param")
            val json = JSONObject(param)
            val fileSize = json.getLong("totalSize")
            val roleID = json.getInt("roleID")
            var cbProgress = ""
            if (json.has("cbProgress")) {
                cbProgress = json.getString("cbProgress")
            }
            var cbFileProgress = ""
            if (json.has("cbFileProgress")) {
                cbFileProgress = json.getString("cbFileProgress")
            }
            if (!checkDownload(roleID, fileSize, cbProgress)) { return }

            val downResJsonArray = json.getJSONArray("downloadResList")
            val cbFinish = json.getString("cbFinish")
            ResDownloader.downloadResList(
                downResJsonArray.toString(),
                cbFinish, cbProgress,
                ZipDownloadCallback(cbProgress, this, roleID, Ref.ObjectRef<String>().apply { element = cbFileProgress })
            )
        } catch (e: Exception) {
            Logger.log.e("webinterface", "downloadUpdateResList", e)
        }
    }

    /**
     * Forwards an arbitrary event type and payload from the page through SendEventHelper, with no
     * isAutoDisposeEnabled check.
     */
    @JavascriptInterface
    fun excuteEvent(eventType: String, params: String) {
        val eventActionBaen = EventActionBean()
        eventActionBaen.jsonData = params
        eventActionBaen.eventFlag = eventType
        SendEventHelper.sendEventBus(eventActionBaen)
    }

    @JavascriptInterface
    fun exit() {
        Logger.log.i("webinterface", "exit() called")
        fragment.activity()?.finish()
    }

    /**
     * Unregisters from EventBus first so onEvent stops, then cancels the Main scope. A failure
     * there is logged, so super.destroy still runs.
     */
    override fun destroy() {
        EventBus.getDefault().unregister(this)
        try {
            cancel()
        } catch (t: Throwable) {
            Logger.log.e("webinterface", "destroy: ", t)
        }
        super.destroy()
    }

    /**
     * Returns a JSON object shaped like
     * {"versionCode":..,"brand":..,"sdkVersion":..,"displayX":..,"displayY":..}. If a put fails,
     * the error is logged and the fields added so far are still returned.
     */
    @JavascriptInterface
    fun getAppInfo(): String {
        if (!isAutoDisposeEnabled) return ""
        val versionCode = AppInfoUtils.getVersionCode(ContextUtil.getContext())
        val brand = Build.BRAND
        val sdkVersion = Build.VERSION.SDK_INT
        val size = DisplayUtils.getDisplayMetrics(ContextUtil.getContext())
        val json = JSONObject()
        try {
            json.put("versionCode", versionCode)
            json.put("brand", brand) // string
            json.put("sdkVersion", sdkVersion) // int
            json.put("displayX", size.widthPixels) // px
            json.put("displayY", size.heightPixels) // px
        } catch (e: Exception) {
            Logger.log.e("webinterface", "getAppInfo", e)
        }
        val info = json.toString()
        Logger.log.i("webinterface", "getAppInfo info: $info")
        return info
    }

    @JavascriptInterface
    fun getChangeRoleIndex(): Int {
        return if (!isAutoDisposeEnabled) 0
        else SpUtils.getChangeRoleIndex()
    }

    @JavascriptInterface
    fun getChannelID(): Int {
        return AccountProvider.FACTORY.resolve().loginState
    }

    @JavascriptInterface
    fun getCopyThemeFileStatus(): Int {
        if (!isAutoDisposeEnabled) return -1
        return SpUtils.getCopyThemeFileStatus()
    }

    /**
     * Returns the app package task's progress only when the page says a download is running.
     * Otherwise, or when no such task exists, it returns 0.
     */
    @JavascriptInterface
    fun getDownloadAppProgress(isDownloading: Boolean): Int {
        if (!isAutoDisposeEnabled) return -1
        return if (isDownloading) {
            DownloadManager.getInstance().getTask("downloadapp")?.getProgress() ?: 0
        } else {
            0
        }
    }

    /**
     * Averages the progress of the role's download tasks that still exist, using integer division.
     * Tasks at 40 and 80 give 60, tasks at 33 and 34 give 33, and no tasks give 0.
     */
    @JavascriptInterface
    fun getDownloadProgress(sRoleID: String): Int {
        if (!isAutoDisposeEnabled) return -1
        val keys = RoleResInfo.getDownloadIds(sRoleID.toInt())
        var ans = 0
        var total = 0
        keys.forEach {
            DownloadManager.getInstance().getTask(it)?.let {task->
                total += task.getProgress()
                ++ans
            }
        }

        if (ans > 0) {
            ans = total / ans
        } else {
            ans = total
        }
        return ans
    }

    /**
     * Re-enables show-when-locked once a stored hide deadline has passed, then returns the stored
     * switch. The deadline is not cleared here, so each later call after expiry writes true again.
     * setShowWhenLocked(true) is what resets the deadline to 0.
     */
    @JavascriptInterface
    fun getLeHuaLockedSwitch(): Boolean {
        if (!isAutoDisposeEnabled) return false

        val until = SpUtils.getHideLeHuaCodTime()
        if (until > 0 && System.currentTimeMillis() > until) {
            SpUtils.setShowWhenLocked(true);
        }
        val lockedSwitch = SpUtils.getShowWhenLocked()
        Logger.log.i("webinterface", "getLeHuaLockedSwitch --------- lockedSwitch :$lockedSwitch")
        return lockedSwitch
    }

    /**
     * Turns a comma list of switch names into a JSON map of 1 or 0. For example, "a,b" with only a
     * on gives {"a":1,"b":0}, and an empty list gives "{}". The log line runs before the
     * isAutoDisposeEnabled check.
     */
    @JavascriptInterface
    fun getPhoneDataSwitch(switchStr: String): String {
        Logger.log.i("webinterface", "getPhoneDataSwitch ---------switchStr :$switchStr")
        if (!isAutoDisposeEnabled) return ""
        val jsonObject = JSONObject()

        try {
            if (!TextUtils.isEmpty(switchStr)) {
                val array = switchStr.split(",").toTypedArray()
                if (array.isNotEmpty()) {
                    for (i in array) {
                        jsonObject.put(i, if (SpUtils.getPhoneDataSwitch(i)) 1 else 0)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log.e("webinterface", "getPhoneDataSwitch : " + e.message)
        }
        val getPhoneDataSwitch = jsonObject.toString()
        Logger.log.i(
            "webinterface",
            "getPhoneDataSwitch ---------getPhoneDataSwitch :$getPhoneDataSwitch"
        )
        return getPhoneDataSwitch
    }

    @JavascriptInterface
    fun getPhoneInfo(): String {
        return if (!isAutoDisposeEnabled) ""
        else
            CommonPrefs.getInstance().getCommonParams(ContextUtil.getContext(), "obus").toString()
    }

    /**
     * Divides the total by 1024 three times and rounds up. 8589934592 gives exactly 8.0 and
     * returns 8, while 8700000000 gives about 8.1 and returns 9.
     */
    @JavascriptInterface
    fun getPhoneMemory(): Int {
        if (!isAutoDisposeEnabled) return 0
        // 返回GB为单位的大小
        val allSize = AppInfoUtils.getTotalMemory(ContextUtil.getContext())
        val fileSizeWithUnit = Math.ceil((allSize / 1024 / 1024 / 1024.0f).toDouble()).toInt()
        return fileSizeWithUnit
    }

    @JavascriptInterface
    fun getRoleID(): Int {
        if (!isAutoDisposeEnabled) return 0
        val roleId = SpUtils.getRoleId()
        Logger.log.i("webinterface", "getRoleID() roleId")
        return roleId
    }
    @JavascriptInterface
    fun getStausBarHeight(): Int {
        return DisplayUtils.getStatusBarHeight(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun getUsePhoneData(): String {
        if (!isAutoDisposeEnabled) return ""
        // Refreshes usage data before reading it. The two durations are divided by 60, and the
        // step fields are always 0.
        PhoneUsageReporter().refresh()
        val screenDataBean = ScreenDataManager.getInstance().getScreenData()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("phoneCount", screenDataBean.today_user_present) //今日解锁次数
            jsonObject.put("phoneTime", screenDataBean.today_use_time / 60) //今日使用时长
            jsonObject.put("phoneMaxTime", screenDataBean.now_use_time / 60) //本次解锁时长
            jsonObject.put("footCount", 0) //脚步计数
            jsonObject.put("footLength", 0) //步行长度
            jsonObject.put("footCalorie", 0) //消耗卡路里
        } catch (e: Exception) {
            Logger.log.e("webinterface", "getUsePhoneData", e)
        }
        val usePhoneData = jsonObject.toString()
        Logger.log.i("webinterface", "getUsePhoneData ---------- jsonObject :$usePhoneData")
        return usePhoneData
    }

    /**
     * Wraps the package's version code as text in a success response. A serialization failure
     * returns an empty string.
     */
    @JavascriptInterface
    fun getVersionCode(pkg: String): String {
        val versionCode = AppInfoUtils.getPackageVersionCode(ContextUtil.getContext(), pkg)
        val commonWebResponse = CommonWebResponse.success(ResultData("$versionCode"))
        val result = try {
            Gson().toJson(commonWebResponse)
        } catch (e: Exception) {
            Logger.log.e("webinterface", "webinterface getVersionCode error $e")
            ""
        }
        return result
    }

    /**
     * For role 0, all three resource versions are reported as 0 without consulting RoleResInfo.
     */
    @JavascriptInterface
    fun getVersionData(roleID: Int): String {
        if (!isAutoDisposeEnabled) return ""
        try {
            val json = JSONObject()
            json.put("packageName", ContextUtil.getContext().packageName)
            json.put("appVersion", AppInfoUtils.getVersionCode(ContextUtil.getContext()))
            json.put("zerothVersion", if (roleID == 0) 0 else RoleResInfo.getZerothVersion(roleID))
            json.put("firstVersion", if (roleID == 0) 0 else RoleResInfo.getFirstVersion(roleID))
            json.put("secondVersion", if (roleID == 0) 0 else RoleResInfo.getSecondVersion(roleID))
            val info = json.toString()
            Logger.log.i("webinterface", "getVersionData is $info")
            return info
        } catch (e: JSONException) {
            Logger.log.e("webinterface", "getVersionData ", e)
            return ""
        }
    }

    /**
     * Lists the file names in <external files>/<roleId>/wallpaper/video/ joined by commas, such as
     * "a.mp4,b.mp4". A missing directory gives an empty string. listFiles gives no order
     * guarantee.
     */
    @JavascriptInterface
    fun getWallpaperFileName(roleId: Int): String {
        val roleWallpaperVideoDirectory = ContextUtil.getContext().getExternalFilesDir(null)!!.absolutePath + "/" + roleId + "/wallpaper/video/"
        val files = File(roleWallpaperVideoDirectory).listFiles()
        val builder = StringBuilder()
        files?.run {
            for (i in files.indices) {
                builder.append(files[i].name)
                if (i < files.size - 1) {
                    builder.append(",")
                }
            }
        }
        return builder.toString()
    }

    @JavascriptInterface
    fun getWallpaperPlayVideos(accountId: Long, roleId: Int): String {
        return SpUtils.getWallpaperPlayVideo(accountId, roleId)
    }

    @JavascriptInterface
    fun goToSettingsView() {
        if (!isAutoDisposeEnabled) return
        val activity = fragment.activity() ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    /**
     * The two shorter overloads delegate to the three-argument form, using code 15 when none is
     * given.
     */
    @JavascriptInterface
    fun h5LoadFailed() {
        if (!isAutoDisposeEnabled) return
        h5LoadFailed(15, "h5 fail")
    }

    @JavascriptInterface
    fun h5LoadFailed(code: Int) {
        if (!isAutoDisposeEnabled) return
        h5LoadFailed(code, "h5 fail")
    }

    /**
     * Posts h5_fail on the main thread. The WebCodeError always carries 15 as its first value and
     * the given code as a string second, with a default message when msg is null.
     */
    @JavascriptInterface
    fun h5LoadFailed(code: Int, msg: String?) {
        if (!isAutoDisposeEnabled) return
        AndroidSchedulers.mainThread().scheduleDirect {
            Logger.log.i("webinterface", "webinterface h5LoadFailed $code, msg $msg")
            val baen = EventActionBean()
            baen.eventFlag = "h5_fail"
            baen.eventData = WebCodeError(
                15,
                code.toString(),
                msg ?: "h5LoadFailed without msg"
            )
            EventBus.getDefault().post(baen)
        }
    }

    @JavascriptInterface
    fun h5LoadFinish() {
        if (!isAutoDisposeEnabled) return
        val eventActionBaen = EventActionBean()
        eventActionBaen.eventFlag = "h5_load_finish"
        EventBus.getDefault().post(eventActionBaen)
    }

    @JavascriptInterface
    fun h5Track(jsonParam: String) {
        TrackManager.getInstance().track(jsonParam)
    }

    @JavascriptInterface
    fun hasShortcut(id: String): Boolean {
        Logger.log.i("webinterface", "id: $id")
        return if (TextUtils.isEmpty(id)) false else ShortcutTool().hasPinnedShortcut(
            id,
            ContextUtil.getContext()
        )
    }

    /**
     * Asks the package manager whether this package holds INSTALL_PACKAGES. Any exception yields
     * false.
     */
    @JavascriptInterface
    fun hasSilentInstallPermission(): Boolean {
        return try {
            val checkPerm = ContextUtil.getContext().packageManager.checkPermission(
                Manifest.permission.INSTALL_PACKAGES,
                ContextUtil.getContext().packageName
            )
            PackageManager.PERMISSION_GRANTED == checkPerm

        } catch (t: Exception) {
            Logger.log.e("webinterface", "webinterface hasSilentInstallPermission error $t")
            false
        }
    }

    @JavascriptInterface
    fun installApk() {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "installApk ---------------------- ")
        ApkInstaller.install(fragment.activity())
    }

    @JavascriptInterface
    fun isInstalledIpspace(): Boolean {
        Log.w("webinterface", "Standalone version. isInstalledIpspace return true directly.")
        return true
    }

    /**
     * Answers through the page's isKeyguardLockedResult function rather than a return value.
     * Without the pictorial provider, it checks AppInfoUtils at once on the calling thread. With
     * the provider, the check runs on io and the answer arrives on the main thread, with "true"
     * sent if the check fails.
     */
    @JavascriptInterface
    fun isKeyguardLocked() {
        val systemUIProvider = IPictorialProvider.FACTORY.resolve()
        if (systemUIProvider == null) {
            // SystemUI API is not available.
            val currentLocked = AppInfoUtils.isKeyguardLocked(ContextUtil.getContext())
            jsApi.callJs("isKeyguardLockedResult", currentLocked.toString())
            return;
        }
        val disposable = Single.create { emitter: SingleEmitter<Boolean> ->
            emitter.onSuccess(systemUIProvider.isKeyguardLocked(ContextUtil.getContext()))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                { locked ->
                    Logger.log.i("webinterface", "isKeyguardLocked success: $locked ")
                    jsApi.callJs("isKeyguardLockedResult", locked.toString())
                },
                { e ->
                    Logger.log.e("webinterface", "isKeyguardLocked: default true. ", e)
                    jsApi.callJs("isKeyguardLockedResult", "true")
                }
            )
        addDisposable(disposable)
    }

    @JavascriptInterface
    fun isLockWallpaperExits(): Boolean {
        if (!isAutoDisposeEnabled) return false
        val lockWallpaperOpen = wallpaperApi.isLockWallpaperOpen(ContextUtil.getContext())
        Logger.log.i("webinterface", "webinterface, isLockWallpaperExits is $lockWallpaperOpen")
        return lockWallpaperOpen
    }

    @JavascriptInterface
    fun isLoverPendantExits(): Boolean {
        val b = IPendantApiProvider.FACTORY.resolve().isPendantShowing
        Logger.log.i("webinterface","isLoverPendantExits: $b")
        return b
    }

    @JavascriptInterface
    fun isNetworkConnected(): Boolean {
        if (!isAutoDisposeEnabled) return false
        Logger.log.i("webinterface", "isNetworkConnected: called")
        val d = ContextUtil.getApp().getNetworkMonitor().isConnected()
        return d
    }

    @JavascriptInterface
    fun isPendantExits(): Boolean {
        if (!isAutoDisposeEnabled) return false
        val isShow = ProcessUtil.isPendantRunning(
            ContextUtil.getContext(),
            true
        )
        Logger.log.i("webinterface", "isPendantExits-------------- isShow: $isShow")
        return isShow
    }

    @JavascriptInterface
    fun isPendantShow(): Boolean {
        if (!isAutoDisposeEnabled) return false
        val result = IPendantApiProvider.FACTORY.resolve().isPendantEnabled
        Logger.log.i("webinterface", "isPendantShow getPendantNoDisturbState: $result")
        return result
    }

    /**
     * Reports "1" to cbJs when the phone-call show exists and "" otherwise, including when the
     * module is missing or the check throws. The check runs on the IO dispatcher.
     */
    @JavascriptInterface
    fun isPhoneCallExits(cbJs: String) {
        if (!isAutoDisposeEnabled) return
        val provider = ISystemPrivateApiModule.FACTORY.resolve()
        interfaceScope.launch {
            try {
                val enabled = withContext(Dispatchers.IO) { isPhoneCallEnabled(provider) }
                jsApi.callJs(cbJs, if (enabled) "1" else "")
            } catch (t: Throwable) {
                Logger.log.e("webinterface", "isPhoneCallShowEnabled: ", t)
                jsApi.callJs(cbJs, "")
            }
        }
    }

    /**
     * Uses the same reply convention as isPhoneCallExits, applied to the phone-call permission
     * check.
     */
    @JavascriptInterface
    fun isPhoneCallPermissionOpen(cbJs: String) {
        if (!isAutoDisposeEnabled) return
        val provider = ISystemPrivateApiModule.FACTORY.resolve()
        interfaceScope.launch {
            try {
                val enabled = withContext(Dispatchers.IO) { hasPhoneCallPermission(provider) }
                jsApi.callJs(cbJs, if (enabled) "1" else "")
            } catch (t: Throwable) {
                Logger.log.e("webinterface", "isPhoneCallShowEnabled: ", t)
                jsApi.callJs(cbJs, "")
            }
        }
    }

    @JavascriptInterface
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun isSupportWallpaperLock(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    @JavascriptInterface
    fun isWallpaperExits(): Boolean {
        if (!isAutoDisposeEnabled) return false
        val running = wallpaperApi.isRunning
        return running
    }

    /**
     * Disables the pendant setting and then requests the pendant with pushToTail, without first
     * checking whether a pendant is running.
     */
    @JavascriptInterface
    fun killPendant() {
        if (!isAutoDisposeEnabled) return
        SpUtils.setPendantEnabled(false)
        IPendantApiProvider.FACTORY.resolve().requestPendant(
            "webinterface killPendant",
            PendantCallback(pushToTail = true)
        )
    }

    @JavascriptInterface
    fun newRoleImage(roleID: Int, isDayMode: Int, holidayStatus: Int) {
        if (!isAutoDisposeEnabled) return
        EventActionBean().apply {
            eventFlag = "newRoleImage"
            jsonData = "$roleID,$isDayMode,$holidayStatus"
            Logger.log.i("webinterface", "newRoleImage:$jsonData")
            SendEventHelper.sendProcessEventData(ContextUtil.getContext(), this)
        }
    }

    /**
     * Routes EventBus events to the page by eventFlag. A null event is ignored, and each flag is
     * handled by at most one branch.
     */
    @Subscribe
    open fun onEvent(action: EventActionBean?) {
        action ?: return
        Logger.log.i("webinterface", "eventFlag ${action.eventFlag}")
        if (TextUtils.equals(
                "EVENT_NOTIFY_ROLE_TRIAL_CALLBACK", action.eventFlag)) {
            try {
                // A payload that is not a RoleTrialCbParam fails the cast and is only logged.
                val data = action.eventData as RoleTrialCbParam
                val json = Gson().toJson(data)
                jsApi.callJs("onRoleTryFinishBack", json)
            } catch (t: Throwable) {
                Logger.log.e("webinterface", "onEvent: EVENT_NOTIFY_ROLE_TRIAL_CALLBACK", t)
            }
            return
        }
        if (action.eventFlag == "open_or_close_pendant_action") {
            val isOpen = action.jsonData as String
            Logger.log.i(
                "webinterface",
                "eventFlag open_or_close_pendant_action_key-isOpen :  $isOpen"
            )
            jsApi.callJs("isOpenPendantAction", isOpen)
            return
        }
        if (action.eventFlag == "EVENT_ON_AD_FINISHED") {
            Logger.log.i("webinterface", "onEvent: Mengbao: ON_VIDEO_AD_FINISHED,$adFinishCallback data: ${action.jsonData}")
            // Calls the stored ad callback name with the event data. Nothing is sent when
            // showVideoAd has not set a name.
            adFinishCallback?.run { jsApi.callJs(this, action.jsonData) }
            return
        }

        if (action.eventFlag == "EVENT_ON_AD_CLICK") {
            Logger.log.i("webinterface", "onEvent: Mengbao: ON_VIDEO_AD_FINISHED, $adClickCallback data: ${action.jsonData}")
            adClickCallback?.run { jsApi.callJs(this, action.jsonData) }
            return
        }
        if (action.eventFlag == "notify_webView_ui_index_key") {
            // The index must be an integer string; anything else throws NumberFormatException out
            // of the handler.
            val index = action.jsonData.toInt()
            jsApi.callJs("goToUiIndexPage", index.toString())
            return
        }

        if (action.eventFlag == "EVENT_ON_LOGOUT") {
            Logger.log.d("webinterface", "onEvent: logout reset openIdCode")
            jsApi.callJs("OnAcountChangeCallBack", "")
            return
        }

        if (action.eventFlag == "destroyBathmos") {
            Logger.log.i("webinterface", "onEvent: DESTROY_BATHMOS")
            destroyBathmos()
            return
        }

        if (action.eventFlag == "EVENT_POST_WEBEXT_MESSAGE") {
            Logger.log.i("webinterface", "onEvent: EVENT_POST_MESSAGE, jsonData = ${action.jsonData}")
            jsApi.callJs("onWebviewMessage", action.jsonData)
            return
        }

        if (action.eventFlag == "EVENT_OPEN_PENDANT") {
            Logger.log.i("webinterface", "onEvent: EVENT_OPEN_PENDANT")
            openPendant()
            return
        }

        when (action.eventFlag) {
            "testUpdateCheck" -> {
                Logger.log.i("webinterface", "test update check msg=")
                // For this flag, eventData holds the page function name and jsonData holds the
                // argument.
                jsApi.callJs(action.eventData as String, action.jsonData)
            }
            "EVENT_SET_WALLPAPER_SUCCESS" -> {
                Logger.log.d("webinterface", "设置壁纸成功回调")
                jsApi.callJs("setWallpaperSuccess", "")
            }
            "payResult" -> {
                Logger.log.i("webinterface", "EVENT_PAY_RESULT pay result jsonData = ${action.jsonData}")
                action.jsonData?.run { jsApi.callJs("OnPayResult", this) } ?: let {
                    Logger.log.e("webinterface", "onEvent: EVENT_PAY_RESULT jsonData=null")
                }
            }
            "updateResFail" -> {
                // Splits "a,b,c" and calls page function c with "b,a". Fewer than three parts
                // throws.
                val array = action.jsonData!!.split(",").toTypedArray()
                Logger.log.i("webinterface", "update res fail callback h5:" + array[2])
                jsApi.callJs(array[2], array[1] + "," + array[0])
            }
            "killBathmos" -> {
                Logger.log.d("webinterface", "kill bathmos msg")
                fragment.activity()?.finish()
            }
            "updateresfinish" -> {
                val d = action.jsonData!!
                // Splits "a,b,c" and calls page function c with "a". This three-part layout
                // matches the finish strings built in downloadRes and downloadUpdateRes.
                val array = d.split(",").toTypedArray()
                Logger.log.i("webinterface", "update res finish callback h5:" + array[2])
                jsApi.callJs(array[2], array[0])
            }
            "phoneCallSetting" -> {
                Logger.log.i("webinterface", "来电秀设置通知==")
                jsApi.callJs("phoneCallSettingResult", action.jsonData)
            }
        }
    }

    @JavascriptInterface
    fun onFeibaoAccountLoggedIn(cbJsMethod: String, data: String) {
        Logger.log.i("webinterface", "onFeibaoAccountLoggedIn")
        ContextUtil.getApp().ipcClient().requestAsync(6, 1, "")
    }

    @JavascriptInterface
    fun onFeibaoAccountLoggedOut(cbJsMethod: String, data: String) {
        Logger.log.i("webinterface", "onFeibaoAccountLoggedOut")
        ContextUtil.getApp().ipcClient().requestAsync(6, 2, "")
    }

    @JavascriptInterface
    fun openBrowser(url: String) {
        if (!isAutoDisposeEnabled) return
        val activity = fragment.activity() ?: return
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }

    /**
     * Needs a stored role ID above 0; otherwise it reports the problem and returns false without
     * touching the wallpaper module.
     */
    @JavascriptInterface
    fun openLockWallpaper(): Boolean {
        if (!isAutoDisposeEnabled) return false
        val roleId = SpUtils.getRoleId()
        if (roleId <= 0) {
            Logger.log.e("webinterface", "openLockWallpaper: $roleId")
            Logger.issueReporter.report("openLockWallpaper roleId 0")
            return false
        }
        return wallpaperApi.openLockWallpaper(
            ContextUtil.getContext(),
            roleId,
            6
        )
    }

    @JavascriptInterface
    fun openOppoLoginPage() {
        if (!isAutoDisposeEnabled) return
        AccountProvider.FACTORY.resolve().resetAccount()
    }

    /**
     * Without overlay permission, it posts open_system_over and starts nothing. Otherwise it
     * starts the pendant whether or not one already runs; the running flag only enters the reason
     * text. It returns 1 in both cases and does not check isAutoDisposeEnabled.
     */
    @JavascriptInterface
    fun openPendant(): Int {
        Logger.log.i("webinterface", "webinterface openPendant")
        if (!Settings.canDrawOverlays(ContextUtil.getContext())) {
            val eventActionBaen = EventActionBean()
            eventActionBaen.eventFlag = "open_system_over"
            EventBus.getDefault().post(eventActionBaen)
            return 1
        }
        val isRunning = ProcessUtil.isPendantRunning(
            ContextUtil.getContext(),
            true
        )
        IPendantApiProvider.FACTORY.resolve()
            .startPendant(
                ContextUtil.getContext(), "webinterface openPendant running $isRunning",
                StartPendantOption(true, true).startMine()
            )
        return 1
    }

    @JavascriptInterface
    fun openRoleTryFinishWnd(wndParam: String) {
        val activity = fragment.activity() ?: return
        Logger.log.i("webinterface", "trial openRoleTryFinishWnd")
        try {
            val param = Gson().fromJson(wndParam, TrialDialogParam::class.java)
            RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo(param, activity)
        } catch (t: Exception) {
            Logger.log.e("webinterface", "openRoleTryFinishWnd: ", t)
        }
    }

    @JavascriptInterface
    fun openWallpaper() {
        openWallpaper(true)
    }

    /**
     * Enables the wallpaper for the stored role through checkOpenOrCloseWallpaper with caller tag
     * 2. A stored role ID of 0 or less is reported and nothing happens. The no-argument overload
     * passes true for isOpenLock.
     */
    @JavascriptInterface
    fun openWallpaper(isOpenLock: Boolean) {
        if (!isAutoDisposeEnabled) return
        val roleId = SpUtils.getRoleId()
        if (roleId <= 0) {
            Logger.issueReporter.report("SetWallpaper roleId 0, return.")
            return
        }
        checkOpenOrCloseWallpaper(true, roleId, isOpenLock, 2)
    }

    /**
     * Returns an empty string for a null cbJS without showing anything. Otherwise it shows a fixed
     * message dialog when an activity exists and still returns an empty string.
     */
    @JavascriptInterface
    fun openWebProPage(cbJS: String?): String {
        if(cbJS==null){
            return "";
        }
        Logger.log.i("webinterface", "openWebProPage: 任务墙： $cbJS")
        fragment.activity()?.let {
            AlertDialog.Builder(it)
                .setMessage("此功能暂不支持")
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .create().show()
        }
        return ""
    }

    /**
     * Starts WebActivity in a new task, passing the url and title as the key_string and key_title
     * extras.
     */
    @JavascriptInterface
    fun openWebView(url: String, title: String) {
        if (!isAutoDisposeEnabled) return
        val activity = fragment.activity() ?: return
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("key_string", url)
        intent.putExtra("key_title", title)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * A payload containing "googlepay" anywhere is bought as an in-app product through
     * GooglePayModule inside a coroutine. The provider and activity must exist, the product ID is
     * parsed from sParam, and the account ID is read on IO; each missing piece only logs. Any
     * other payload is sent over IPC unchanged.
     */
    @JavascriptInterface
    fun pay(sParam: String) {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "PAY: sParam=$sParam")
        if (sParam.contains("googlepay")) {
            interfaceScope.launch {
                val payProvider = GooglePayModule.FACTORY.resolve() ?: let {
                    Logger.log.e("webinterface", "PAY: google pay  未启用？请在DefaultModuleFinder中配置。")
                    return@launch
                }
                val activity = fragment.activity() ?: let {
                    Logger.log.e("webinterface", "PAY: activity is null")
                    return@launch
                }
                val productId = GooglePayModule.FACTORY.parseProductId(sParam)
                Logger.log.i("webinterface", "PAY: google $productId")
                val accountId = withContext(Dispatchers.IO) {
                    ContextUtil.getApp().dataStore().queryAccountId()
                }
                if (accountId != null) {
                    try {
                        payProvider.purchaseProduct(
                            accountId.toString(),
                            activity,
                            productId,
                            GooglePayModule.ProductType.INAPP
                        )
                    } catch (t: Throwable) {
                        Logger.log.e("webinterface", "PAY: launchBillingFlowWithProductId", t)
                    }
                } else {
                    Logger.log.e("webinterface", "PAY error: no accountId")
                }
            }
        } else {
            mApplication.ipcClient().requestAsync(2, 16, sParam)
        }
    }

    /**
     * Reads videoPath, roleID, cbJsMethod and sceneID, with playVideoType defaulting to 0, and
     * rejects role IDs of 0 or less. It then checks on io whether the lock wallpaper is open and
     * hands that answer, with all the fields, to wallpaperVideoCallback on the main thread.
     */
    @JavascriptInterface
    fun playWallpaperVideo(sParam: String) {
        if (!isAutoDisposeEnabled) return
        val activity = fragment.activity() ?: return
        try {
            val json = JSONObject(sParam)
            val wallpaperPath = json.getString("videoPath")
            val roleID = json.getInt("roleID")
            val cbJsMethod = json.getString("cbJsMethod")
            val panelId = json.getInt("sceneID")
            var playVideoType = 0
            if (json.has("playVideoType")) {
                playVideoType = json.getInt("playVideoType")
            }
            if (roleID <= 0) {
                Logger.log.e("webinterface", "playWallpaperVideo: roleID <= 0")
                Logger.issueReporter.report("playWallpaperVideo roleId 0")
                return
            }
            val disposable = Single.create { emitter: SingleEmitter<Boolean> ->
                try {
                    emitter.onSuccess(wallpaperApi.isLockWallpaperOpen(ContextUtil.getContext()))
                } catch (t: Throwable) {
                    emitter.onError(t)
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    wallpaperVideoCallback(activity, playVideoType, wallpaperPath, roleID, this, cbJsMethod, panelId),
                    wallpaperVideoErrorCallback()
                )
            addDisposable(disposable)
        } catch (e: Exception) {
            Logger.log.e("webinterface", "playWallpaperVideo", e)
        }
    }

    /**
     * Posts the message as EVENT_POST_LOCAL_WEBVIEW_MESSAGE and returns a success response with
     * data "1" at once, without waiting for any receiver.
     */
    @JavascriptInterface
    fun postWebviewMessage(param: String): String {
        val baen = EventActionBean()
        baen.eventFlag = "EVENT_POST_LOCAL_WEBVIEW_MESSAGE"
        baen.jsonData = param
        SendEventHelper.sendEventBus(baen)
        val response = CommonWebResponse.success(ResultData("1"))
        val s = Gson().toJson(response)
        return s
    }

    @JavascriptInterface
    fun refreshResInfo(json: String) {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "refreshResInfo: ")
        mApplication.ipcClient().requestAsync(
            3,
            -1,
            json
        )
    }

    /**
     * Reloads through the WebView's BathWebChromeClient, only on API 26+ and only with an attached
     * activity. Unlike reloadWebView, it does not stop downloads and ignores isAutoDisposeEnabled.
     */
    @JavascriptInterface
    fun reload() {
        Logger.log.i("webinterface", "JavascriptInterface reload")
        fragment.activity() ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chromeClient = fragment.webView?.webChromeClient as BathWebChromeClient?
            chromeClient?.reloadPage()
        } else {
            Logger.log.e("webinterface", "reload: not support api, below 8.0")
        }
    }

    /**
     * Stops every download before reloading, even when the reload itself is then skipped because
     * the activity is missing or the API is below 26.
     */
    @JavascriptInterface
    fun reloadWebView() {
        if (!isAutoDisposeEnabled) return
        DownloadManager.getInstance().stopAll()
        fragment.activity() ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chromeClient = fragment.webView?.webChromeClient as BathWebChromeClient?
            chromeClient?.reloadPage()
        } else {
            Logger.log.e("webinterface", "reloadWebView: NOT SUPPORT <8.0")
        }
    }

    /**
     * Replies at once through requestDismissKeyguardResult when no provider resolves or the screen
     * is not locked. Otherwise dismissKeyguard runs in interfaceScope with the activity and this
     * bridge.
     */
    @JavascriptInterface
    fun requestDismissKeyguard() {
        val activity = fragment.activity() ?: return
        val systemUIProvider = IPictorialProvider.FACTORY.resolve()
        if (systemUIProvider == null || !systemUIProvider.isKeyguardLocked(activity)) {
            Logger.log.i("webinterface", "requestDismissKeyguard  isKeyguardLocked is false")
            jsApi.callJs("requestDismissKeyguardResult", "true ")
            return
        }
        Logger.log.i("webinterface", "requestDismissKeyguard  isKeyguardLocked is true")
        interfaceScope.launch { dismissKeyguard(systemUIProvider, activity, this@BathMosWebInterface) }
    }

    @JavascriptInterface
    fun restartDownloadAll() {
        if (!isAutoDisposeEnabled) return
        DownloadManager.getInstance().restartAll()
    }

    @JavascriptInterface
    fun saveChangeRoleData(data: String, type: Int) {
        if (!isAutoDisposeEnabled) return
        SpUtils.setChangeRole(data)
        SpUtils.setChangeRoleType(type)
    }

    /**
     * Drops empty info with a log line. Otherwise the store write runs on the background executor,
     * so the bridge call returns before it finishes.
     */
    @JavascriptInterface
    fun saveOrUpdateRoleNames(info: String) {
        if (TextUtils.isEmpty(info)) {
            Logger.log.e("webinterface", "saveOrUpdateRoleNames: name info is empty")
            return
        }
        Logger.log.i("webinterface", "saveOrUpdateRoleNames $info")
        BackgroundExecutor.getExecutor().execute {
            ContextUtil.getApp().dataStore().saveOrUpdateRoleNames(info)
        }
    }

    /**
     * Logs only an abbreviated payload, then hands the full JSON to the wallpaper module.
     */
    @JavascriptInterface
    fun saveResInfo(json: String) {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "saveResInfo: " + StringUtil.abbreviate(json))
        wallpaperApi.saveVideoInfo(json)
    }

    /**
     * Requires an attached activity only as a guard; the activity itself is not used by the IPC
     * save.
     */
    @JavascriptInterface
    fun saveTrialInfo(json: String) {
        Logger.log.i("webinterface", "trial:saveTrialInfo: $json")
        fragment.activity() ?: run {
            Logger.log.w("webinterface", "saveTrialInfo: no act ??")
            return
        }
        saveTrialInfoAndStartTimer(json)
    }

    @JavascriptInterface
    fun setPhoneDataSwitch(switchName: String, isOpen: Boolean) {
        if (!isAutoDisposeEnabled) return
        SpUtils.setPhoneDataSwitch(switchName, isOpen)
        Logger.log.i(
            "webinterface",
            "setPresentSwitch--switchName : $switchName , isOpen : $isOpen"
        )
    }

    @JavascriptInterface
    fun setSenseValueByH5(senseValue: Int) {
        if (!isAutoDisposeEnabled) return
        Logger.log.e("webinterface", "setSenseValueByH5 senseValue :$senseValue")
    }

    /**
     * Turning the switch on also clears the hide deadline to 0, which stops getLeHuaLockedSwitch
     * from re-enabling it by time.
     */
    @JavascriptInterface
    fun setShowWhenLocked(lockedSwitch: Boolean) {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "setShowWhenLocked --------- :$lockedSwitch")
        SpUtils.setShowWhenLocked(lockedSwitch)
        if (lockedSwitch) {
            SpUtils.setHideLeHuaCodTime(0L)
        }
    }

    @JavascriptInterface
    fun settingEvent(settingEventType: Int) {
        if (!isAutoDisposeEnabled) return
        val baen = EventActionBean()
        baen.eventFlag = "ini_setting_event"
        baen.eventData = SettingEventType.USE
        SendEventHelper.sendEventBus(baen)
    }

    @JavascriptInterface
    fun showForbiddenPhoneDialog() {
        Log.e("webinterface", "showForbiddenPhoneDialog api: deprecated.")
    }

    /**
     * Stores both callback names before showing the ad so onEvent can route its events. The names
     * are stored even when no ad provider resolves and nothing is shown.
     */
    @JavascriptInterface
    fun showVideoAd(onAdFinishCb: String, onAdClickCb: String) {
        adFinishCallback = onAdFinishCb
        adClickCallback = onAdClickCb

        val mengBaoProvider = IMengbaoAdProvider.FACTORY.resolve()
        mengBaoProvider?.run {
            Logger.log.i("webinterface", "showVideoAd: Mengbao")
            mengBaoProvider.showAd()
        }
    }

    /**
     * Requests the pendant with immediate set instead of pushToTail, and unlike killPendant it
     * leaves the pendant-enabled setting untouched.
     */
    @JavascriptInterface
    fun stopLoverPendant() {
        IPendantApiProvider.FACTORY.resolve().requestPendant(
            "stopLoverPendant",
            PendantCallback(immediate = true)
        )
    }

    @JavascriptInterface
    fun testUpdateCheck(cbJs: String) {
        if (!isAutoDisposeEnabled) return
        Logger.log.w("webinterface", "testUpdateCheck: TODO")
        jsApi.callJs(cbJs,  "{\"code\":10005}")
    }

    @JavascriptInterface
    fun testUpdateDownload(cbJs: String) {
        if (!isAutoDisposeEnabled) return
        if (!StringUtil.isEmpty(cbJs)) {
            jsApi.callJs(cbJs, "provider is null")
        }
    }

    @JavascriptInterface
    fun trackCheck(key: String): Boolean {
        return TrackChecker.check(key, 1)
    }

    /**
     * Writes the info on the background executor with no empty check and no isAutoDisposeEnabled
     * check.
     */
    @JavascriptInterface
    fun updateDailyRoleChangeInfo(info: String) {
        BackgroundExecutor.getExecutor().execute {
            ContextUtil.getApp().dataStore().updateDailyRoleChangeInfo(info)
        }
    }

    /**
     * Requests READ_EXTERNAL_STORAGE from the main thread and hands the result to
     * uploadImgCallback. An absent activity ends it silently.
     */
    @JavascriptInterface
    fun uploadImg(cbJsMethod: String) {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "uploadImg $cbJsMethod")
        AndroidSchedulers.mainThread().scheduleDirect {
            val activity = fragment.activity() ?: return@scheduleDirect
            fragment.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .observe(activity, uploadImgCallback(this))
        }
    }

    @JavascriptInterface
    fun uploadLog(param: String) {
        if (!isAutoDisposeEnabled) return
        if (TextUtils.isEmpty(param)) {
            Logger.log.e("webinterface", "uploadLog传参为空")
            return
        }
        Logger.log.i("webinterface", "uploadLog param : $param")
        Logger.log.flush() //上传日志前先写入本地
        LogUploader.upload(param)
    }

    /**
     * A payload containing "isTryBack" anywhere is treated as a trial return: it sends an IPC
     * request whose reply is only logged, and cbJsMethod is not called. Any other payload goes to
     * useFunctionInternal.
     */
    @JavascriptInterface
    fun useFunction(cbJsMethod: String, data: String) {
        if (!isAutoDisposeEnabled) return
        Logger.log.i("webinterface", "useFunction-------------- : $data")
        val isTryIndex = data.contains("isTryBack")

        if (isTryIndex) {
            Logger.log.i("webinterface", "useFunction: trial: restoreRole")
            mApplication.ipcClient()
                .requestSingle(2, 17, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(t: String) {
                        Logger.log.i("webinterface", "useFunction $t")
                    }

                    override fun onError(e: Throwable) {
                        Logger.log.e("webinterface", "restoreRole: ", e)
                    }
                })
        } else {
            useFunctionInternal(cbJsMethod, data)
        }
    }

    @JavascriptInterface
    fun downloadAppByPkg(param: String): String {
        return "downloadAppByPkg error: unsupported api"
    }

    @JavascriptInterface
    fun isUseColorEngine(): Boolean {
        return false
    }

    /**
     * Preference key set by showAppPermissionPageDialog and read by checkOpenOrCloseWallpaper.
     * Nothing in this class clears it, so once the first permission dialog has appeared, later
     * requests get the retry dialog.
     */
    companion object {
        private const val KEY_WALLPAPER_ALERT = "bathmos_webinterface_alert_wp_permission"
    }
}
