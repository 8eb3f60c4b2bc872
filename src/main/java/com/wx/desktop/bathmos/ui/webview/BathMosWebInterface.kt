/*
 * Serves as the JavaScript bridge for the BathMos web page. H5 code calls each
 * @JavascriptInterface method, which reads or changes app state such as roles, wallpaper, pendant,
 * phone-call video, downloads, ads, push and preferences. Where the page expects an answer, the
 * method either returns a value directly or later calls a named JS function through jsApi.callJS.
 * Work that should not run on the bridge thread is moved onto the main thread, IO or Default
 * dispatchers, or Rx schedulers. The object also subscribes to EventBus from construction, and
 * onEvent turns app-wide events into JS calls, using callback names that earlier bridge calls
 * stored in the ad and role-select fields. Coroutines started with this object's own launch run on
 * the main dispatcher, and destroy must be called to unregister from EventBus, cancel them and
 * release the download managers.
 */
package com.wx.desktop.bathmos.ui.webview

import app.account.AccountApi
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.annotation.ChecksSdkIntAtLeast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResult
import app.codec.CodecCapabilityTester
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadError
import com.misadex.ipspace.ad.mengbao.model.SplashAdManager
import com.google.gson.Gson
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.data.cache.CacheManager
import com.wx.desktop.bathmos.logic.LiveBgManager
import com.wx.desktop.bathmos.logic.h5api.H5ConfigFileApi
import com.wx.desktop.bathmos.logic.h5api.H5DownloadApiAdapter
import com.wx.desktop.bathmos.logic.h5api.UserDataH5Adapter
import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.bathmos.logic.observer.WebCodeError
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.fragment.BathMosMainFragment
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import com.wx.desktop.common.appupdate.AppUpdateInstaller
import com.wx.desktop.common.appupdate.AppUpdateManager
import com.wx.desktop.common.ascribe.ascribeDeviceBind
import com.wx.desktop.common.bean.RoleTrialCbParam
import com.wx.desktop.common.bean.ScreenDataModel
import com.wx.desktop.common.dialog.RoleTrialDialogManager
import com.wx.desktop.common.ini.constant.SettingEventType
import com.wx.desktop.common.resupdate.DownloadUpdateResData
import com.wx.desktop.common.resupdate.ResData
import com.wx.desktop.common.resupdate.ResDownloadBean
import com.wx.desktop.common.resupdate.ResUpdateManager
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.util.CommonParam
import com.wx.desktop.common.util.NotificationUtil
import com.wx.desktop.common.util.SDKTrasParams
import com.wx.desktop.common.util.ScreenDataManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.WallpaperResetUtil
import com.wx.desktop.common.web.WebActivity
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.bean.TrialDialogParam
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.core.web.response.CommonWebResponse
import com.wx.desktop.core.web.response.ResultData
import container.AppContainer
import desktop.api.DesktopApiAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.datastore.PreferenceUtil
import app.datastore.SendEventHelper
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import logging.Logger
import app.logupload.LogUploader
import org.json.JSONException
import org.json.JSONObject
import app.payment.PayApi
import pendant.PendantApi2
import pendant.StopPendantOption
import app.AppContext
import push.PushService
import util.DesktopUtil
import app.util.DeviceUtil
import app.util.DisplayUtil
import app.util.GsonUtil
import app.util.MemoryUtil
import app.util.NetworkUtil
import app.util.ProcessUtil
import app.util.StoragePermissionChecker
import app.util.StringUtil
import app.util.ToastUtil
import app.util.isNotNullOrBlank
import ad.load.VideoAdService
import app.ui.dialog.CommonDialog

/**
 * Description: BathMos的js方法
 */
open class BathMosWebInterface(
    app: AppContext,
    jsApi: JsBridge,
    fragment: WebFragmentHost,
) : BathWebInterface(app, jsApi, fragment), CoroutineScope by CoroutineScope(Dispatchers.Main) {

    /**
     * Names of JS functions to call when ad events arrive in onEvent. showInterstitialAd and both
     * showVideoAd overloads overwrite them on every call. The JSON-based setters store null
     * instead of a blank name, so onEvent skips that callback. Only the JSON showVideoAd sets
     * adCloseCallback.
     */
    private var adShowCallback: String? = null
    private var adClickCallback: String? = null
    private var adFinishCallback: String? = null
    private var adCloseCallback: String? = null
    private var adResultCallback: String? = null
    /**
     * Set by openRoleSelectPage. optString gives an empty string when "callback" is missing, and
     * onEvent filters that out before calling JS.
     */
    private var roleSelectCallback: String? = null      // 选角界面的回调JS方法

    /**
     * Registration happens as soon as the object is built, so onEvent can fire before the page has
     * finished loading. destroy is the only place that unregisters, and until then EventBus holds
     * a reference to this subscriber.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Fetched on first use through getWallpaperApi and reused afterwards.
     * checkResetWallpaperPermission and refreshResInfo call IWallpaperApi.get() directly instead.
     */
    private val wallpaperApiLazy = lazy {
        IWallpaperApi.get()
    }

    /**
     * One manager per bridge instance. downloadRes, downloadUpdateRes and downloadUpdateResList
     * share it, and destroy tears it down.
     */
    private val resUpdateManager = ResUpdateManager()

    /**
     * Runs the pay request on the IO scheduler and reports both outcomes to the same JS function
     * "payResult": the result's toString on success, or the Throwable's toString on failure. When
     * no pay module is configured it throws before subscribing, and the exception reaches pay's
     * caller.
     */
    private fun domesticPay(sParam: String) {
        val api = PayApi.INSTANCE.getPayApi() ?: throw UnsupportedOperationException("支付模块未配置！")
        val disposable = api.requestPay(sParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.log.i(TAG, "payResult success: $it ")
                    jsApi.callJS("payResult", it.toString())
                }) { t ->
                    Logger.log.e(TAG, "payResult: Error : ", t)
                    jsApi.callJS("payResult", t.toString())
                }

        // Handed to addDisposable so this subscription is tracked together with the other Rx work
        // the bridge starts.
        addDisposable(disposable)
    }

    /**
     * Builds a JSON object and pushes it to the page's "downloadProgress" function. The key is
     * spelled "process", and the H5 side reads that exact name. Example: id "a1" with progress 35
     * gives {"id":"a1","process":35}.
     */
    internal fun notifyDownloadProgress(id: String, progress: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("process", progress)

        jsApi.callJS("downloadProgress", jsonObject.toString())
    }

    internal fun getWallpaperApi() = wallpaperApiLazy.value

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check.
     * Appending File.separator to the base stops a sibling such as /data/files2 from passing for
     * /data/files, while the equality test still accepts the base itself. Example: base
     * /data/files/ and path /data/files/../x canonicalise to /data/files and /data/x, so the
     * result is false.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        val base = File(baseDir).canonicalFile.path
        val target = File(path).canonicalFile.path
        return target == base || target.startsWith(base + File.separator)
    }

    /**
     * Posts an "h5_fail" EventActionBean whose payload is a WebCodeError built from the fixed 15,
     * the page's code as a string, and the message, or "no msg" when none is given. h5LoadFailed
     * always calls this on the main thread.
     */
    private fun reportH5LoadFailure(i: Int, errorInfo: String?) {
        Logger.log.i(TAG, "webinterface h5LoadFailed $i, msg $errorInfo")
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "h5_fail"
        eventActionBean.eventData = WebCodeError(15, i.toString(), errorInfo ?: "no msg")
        EventBus.getDefault().post(eventActionBean)
    }

    /**
     * Lets a Single compute isLockWallpaperOpen. Both the result and any Throwable are passed to
     * the emitter, so a failure reaches playWallpaperVideo's onError instead of escaping on the IO
     * thread.
     */
    private fun checkLockWallpaperOpen(bmwi: BathMosWebInterface, it: SingleEmitter<Boolean>) {
        try {
            val wallpaperOperation = bmwi.getWallpaperApi()
            val context = ContextUtil.getContext()
            it.onSuccess(wallpaperOperation.isLockWallpaperOpen(context))
        } catch (e: Throwable) {
            it.onError(e)
        }
    }

    /**
     * Opens the system image picker on internal image storage. For every result the LiveData
     * delivers while the activity is alive, it starts realUpdateImgTask on the main dispatcher.
     * Only a WeakReference to jsApi goes to the task, so a pending pick does not keep the bridge
     * reachable. Returns silently when the fragment has no host activity.
     */
    internal fun realUpdateImg() {
        val activity = fragment.getHostActivity() ?: return
        Logger.log.i(TAG, "start upload img")
        val weakReference = WeakReference(jsApi)
        val intent =
            Intent(Intent.ACTION_PICK).apply {
                setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*")
            }
        val liveData = fragment.launchActivity(intent)
        liveData.observe(activity) {
            launch {
                realUpdateImgTask(it, weakReference)
            }
        }
    }


    /**
     * 刷新界面
     */
    private fun reloadWebViewFragment() {
        // setFragmentResult needs the fragment to be attached to a FragmentManager. The isAdded
        // check skips detached fragments, and the catch covers the call failing anyway. The
        // request is sent under the "reload" key with an empty Bundle.
        try {
            if (fragment.getFragment().isAdded) {
                fragment.getFragment().setFragmentResult("reload", Bundle.EMPTY)
            } else {
                Logger.log.w(TAG, "reloadWebview: but fragment not added!!")
            }
        } catch (e: Throwable) {
            Logger.log.e(TAG, "reloadWebView: ", e)
        }
    }

    /**
     * 恢复壁纸设置
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SuppressLint("CheckResult")
    private fun startWallpaperIfStopped() {
        // Wallpapers are saved again asynchronously only when the wallpaper service is not
        // running; a running wallpaper is left alone. The only caller checks for API N first, as
        // the annotation requires.
        if (!getWallpaperApi().isRunning()) {
            WallpaperResetUtil.saveWallpapersAsync(ContextUtil.getContext(), fragment.getHostActivity())
        }
    }

    /**
     * Starts the trial with both subscription and observation on the IO scheduler and only logs
     * the outcome. The page gets no callback from here.
     */
    private fun saveTrialInfoAndStartTimer(json: String) {
        val disposable = app.getRoleChangeMgr().startRoleTrial(json)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    Logger.log.i(TAG, "trial:startRoleTrail: done")
                }, { e ->
                    Logger.log.e(TAG, "trial:startRoleTrail", e)
                })
        addDisposable(disposable)
    }

    /**
     * Shows an explanation first. The permission request starts only from the positive button, and
     * a grant goes straight into realUpdateImg's image picker. A denial does nothing further.
     * Returns without a dialog when there is no host activity.
     */
    private fun showRequestSDReadPermissionDialog() {
        val activity = fragment.getHostActivity() ?: return
        CommonDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage(R.string.request_sd_card_permission_tip)
                .setPositiveButton(R.string.i_know) { dialog, _ ->
                    dialog.dismiss()
                    val liveData =
                            fragment.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    liveData.observe(activity) { granted ->
                        if (granted == true) {
                            realUpdateImg()
                        }
                    }
                }.create()
                .show()
    }

    /**
     * Makes one of three choices. If READ_EXTERNAL_STORAGE is already granted, the picker opens at
     * once. If the stored request timestamp lies within the last 12 hours, the request is
     * rate-limited and "OnUploadFinish" is told so. Otherwise the permission is requested, and a
     * grant opens the picker. uploadImg posts this onto the main thread.
     */
    private fun uploadImgWithPermission(bmwi: BathMosWebInterface) {
        val activity = bmwi.fragment.getHostActivity() ?: return
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 有权限，直接开启IMAGE_PICK
            bmwi.realUpdateImg()
        } else if (PreferenceUtil.getLong(
                        "Permission_READ_EXTERNAL_STORAGE_ts",
                        0
                ) > System.currentTimeMillis() - 12 * 60 * 60 * 1000
        ) {
            // The window is 12*60*60*1000 = 43,200,000 ms. A timestamp stored 2 hours ago is
            // greater than now minus 12 hours, so this branch is taken; one stored 13 hours ago
            // falls through to the request. A missing key reads as 0 and never triggers the limit.
            Logger.log.w(TAG, "uploadImg: 频率限制，不能请求权限，直接返回")
            val result =
                    JSONObject().apply {
                        put("showDialog", true)
                        put("extraMsg", "frequency limit")
                    }
            bmwi.jsApi.callJS("OnUploadFinish", result.toString())
        } else {
            val liveData =
                    bmwi.fragment.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            liveData.observe(activity) { granted ->
                if (granted == true) {
                    bmwi.realUpdateImg()
                }
            }
        }
    }

    /**
     * Applies the page's combined settings. It stores the role, restores the wallpaper for a trial
     * or records the role status otherwise, saves the pendant flags, and starts, updates or stops
     * the pendant. It then switches the wallpaper, applies or clears the phone-call video, calls
     * cbJsMethod with an empty string and notifies the role-change manager. roleID, lock,
     * wallpaper and phone are read first and are required. If one is missing, a JSONException is
     * logged before anything changes and cbJsMethod is not called.
     */
    private fun applyFunctionSettings(cbJsMethod: String, json: String) {
        try {
            val jsonObject = JSONObject(json)
            val roleID = jsonObject.getInt("roleID")
            val lock = jsonObject.getBoolean("lock")
            val wallpaper = jsonObject.getBoolean("wallpaper")
            val phone = jsonObject.getBoolean("phone")
            val isTry = jsonObject.optBoolean("isTry")

            // A non-positive roleID is not stored here, but it still flows into setRoleStatus, the
            // pendant calls and setWallpaperState. setWallpaperState ignores it only when turning
            // the wallpaper on.
            if (roleID > 0) {
                SpUtils.setRoleId(roleID)
            }

            // A trial only makes sure the wallpaper is running again, on API N and up. Otherwise
            // the role status is recorded instead.
            if (isTry) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    startWallpaperIfStopped()
                }
            } else {
                SDKTrasParams.setRoleStatus(roleID)
            }

            // Both flags default to true when absent. pendant decides whether the pendant should
            // exist at all. showPendant is stored as the no-disturb state and passed, inverted, to
            // StartPendantOption.
            val pendant = jsonObject.optBoolean("pendant", true)
            val showPendant = jsonObject.optBoolean("showPendant", true)
            Logger.log.i(TAG, "useFunctionInternal pendant: $pendant, showPendant: $showPendant, wallpaper: $wallpaper")
            SpUtils.setNoDisturbState(showPendant)
            SpUtils.setPendantEnabled(pendant)

            // With pendant on and overlay permission granted, a running pendant is told about the
            // role and a stopped one is started. Without the permission, only an already running
            // pendant is updated and nothing is started. With pendant off, a running pendant is
            // stopped.
            if (pendant) {
                if (Settings.canDrawOverlays(ContextUtil.getContext())) {
                    if (ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)) {
                        PendantApi2.getApi().sendEvent(roleID, "useFunctionInternal")
                    } else {
                        // 启动挂件
                        val startOption = StartPendantOption(true, true, roleID, !showPendant)
                        PendantApi2.getApi().startPendant(ContextUtil.getContext(), "webinterface useFunctionInternal", startOption)
                    }
                } else {
                    if (ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)) {
                        Logger.log.i(TAG, "useFunctionInternal change pendant role.")
                        PendantApi2.getApi().sendEvent(roleID, "useFunctionInternal")
                    }
                }
            } else {
                if (ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)) {
                    PendantApi2.getApi().stopPendant("webinterface useFunctionInternal", StopPendantOption(true))
                }
            }
            // Falls back to the application context when no activity hosts the fragment. The from
            // value 1 identifies this path in setWallpaperState's log and in the wallpaper call.
            val activity = fragment.getHostActivity() ?: ContextUtil.getContext()
            setWallpaperState(activity, wallpaper, roleID, lock, 1)

            // The phone-call video is applied only when phone is true and phoneParam is present;
            // every other case clears the stored phone-call flag. The -1 that applyPhoneCall can
            // return is not checked here.
            if (phone && jsonObject.has("phoneParam")) {
                applyPhoneCall(jsonObject.getString("phoneParam"))
            } else {
                SpUtils.setPhoneCallIsExits(false)
            }

            // Fires once the synchronous steps are done. It can arrive before applyPhoneCall's
            // background job has finished.
            jsApi.callJS(cbJsMethod, "")

            Logger.log.i(TAG, "useFunctionInternal 小窝一键入住")
            app.getRoleChangeMgr().onRoleApplied()
        } catch (e: JSONException) {
            Logger.log.e(TAG, "useFunctionInternal", e)
        }
    }

    /**
     * Returns false when the download would not fit, after sending cbProgress "-<STORAGE_ERROR
     * code>,<roleID>"; that call is skipped when cbProgress is empty. A failure while reading free
     * space also counts as not enough space, but then no JS call is made.
     */
    private fun checkDownloadSpace(
        roleID: Int,
        fileSize: Long,
        cbProgress: String,
    ): Boolean {
        return try {
            val freeSize = MemoryUtil.getSdAvailableSize(ContextUtil.getContext())
            // 文件大小额外加 10% 作为缓冲
            val allSizeM = (fileSize * 1.1 / 1024 / 1024).roundToInt()
            // Example: fileSize 104,857,600 bytes (100 MiB) gives 104857600 * 1.1 / 1024 / 1024 =
            // 110.0, rounded to 110. The check fails only when freeSize, which the log reports in
            // MB, is below 110.
            Logger.log.i(TAG, "checkDownload allSizeM:$allSizeM, freeSize: ${freeSize}mb allSizeM > freeSize: ${allSizeM > freeSize}")
            if (allSizeM > freeSize) {
                Logger.log.e(TAG, "checkDownload: 空间不足")
                if (!StringUtil.isEmpty(cbProgress)) {
                    jsApi.callJS(cbProgress, "-${DownloadError.STORAGE_ERROR.code},${roleID}")
                }
                false
            } else {
                true
            }
        } catch (t: Throwable) {
            Logger.log.e(TAG, "checkDownload: ", t)
            Logger.issueReporter.reportError("checkDownload ${t.message}", t)
            // 查询数据抛出异常，也当做空间不足
            false
        }
    }

    /**
     * 设置壁纸开关与圈子舱壁纸，ID
     */
    private fun setWallpaperState(
        activity: Context,
        wallpaper: Boolean,
        roleIDInt: Int,
        isOpenLock: Boolean,
        from: Int,
    ) {
        // The from value only travels into the log, the stop reason and setWallpaper; this method
        // does not branch on it.
        Logger.log.i(TAG, "checkOpenOrCloseWallpaper() called with: " +
                "wallpaper = $wallpaper, roleID = $roleIDInt, isOpenLock = $isOpenLock, from = $from")

        // Turning the wallpaper on requires a positive role: zero or a negative value is reported
        // and ignored without touching the wallpaper. Turning it off is skipped when the service
        // is not running, and the stop reason carries the from value.
        if (wallpaper) {
            if (roleIDInt <= 0) {
                Logger.issueReporter.reportIssue("useFunction set wallpaper roleId 0, ignored.")
                return
            }
            SpUtils.setRoleId(roleIDInt)

            // The host activity is marked as paused by its own action before setWallpaper runs.
            // With no host, the null-safe chain skips the call; a non-null host of another type
            // would make the cast throw.
            Logger.log.d(TAG, "checkOpenOrCloseWallpaper: open wallpaper pausedBySelfStartOtherActivity")
            (fragment.getHostActivity() as NewBathMosActivity?)
                    ?.setPausedBySelfStartOtherActivity(true)
            getWallpaperApi().setWallpaper(activity, roleIDInt, isOpenLock, from)
        } else {
            // 关闭壁纸
            if (getWallpaperApi().isRunning()) {
                getWallpaperApi().stop("bath_mos $from")
            }
        }
    }

    /**
     * Entry point for copyPicToCameraDir on API 26 and up. The copy runs in saveImageToTopDcim on
     * the IO dispatcher of this object's scope, so destroy cancels it if it is still pending.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun getImgAndSaveTopDCIM(fileName: String, downloadPath: String, cbJsMethod: String) {
        launch(Dispatchers.IO) {
            saveImageToTopDcim(fileName, downloadPath, cbJsMethod)
        }
    }

    /**
     * Validates phoneParam and applies a phone-call video off the main thread. The return value
     * only says whether the job was started: 1 after launching it, or -1 for bad JSON, a path that
     * leaves the external files directory, or a missing DesktopApiAdapter. The page learns of
     * success through "phoneCallSettingResult" with "0,", which is also sent when the adapter is
     * missing. A false result or a thrown error sends nothing.
     */
    @JavascriptInterface
    fun applyPhoneCall(param: String): Int {
        Logger.log.i(TAG, "webinterface apply phone call")
        try {
            val jsonObject = JSONObject(param)
            val context = ContextUtil.getContext()

            val videoPath = jsonObject.getString("videoPath")
            val previewPath = jsonObject.getString("previewPath")
            // Paths from the page are relative to the app's external files directory; if that
            // directory is null, the !! throws and the catch returns -1. previewPath is optional:
            // an empty value leaves imageFilePath empty and skips its containment check.
            val rootPath = context.getExternalFilesDir("")!!.absolutePath + "/"
            val videoFilePath = rootPath + videoPath
            var imageFilePath = ""
            if (!StringUtil.isEmpty(previewPath)) {
                imageFilePath = rootPath + previewPath
            }
            // Example: videoPath "../../other/v.mp4" canonicalises to a path outside rootPath, so
            // the call returns -1 before any desktop API is touched.
            if (!isInsideDir(rootPath, videoFilePath) ||
                (imageFilePath.isNotEmpty() && !isInsideDir(rootPath, imageFilePath))
            ) {
                Logger.log.e(TAG, "applyPhoneCall: path outside of files dir")
                return -1
            }

            val resId = jsonObject.getString("resID")
            val resName = jsonObject.getString("resName")
            val isSlient = jsonObject.getBoolean("isSilent")

            val api = DesktopApiAdapter.getInstance()
            if (api == null) {
                jsApi.callJS("phoneCallSettingResult", "0,")
                return -1
            }

            scope.launch {
                try {
                    val result = withContext(Dispatchers.IO) {
                        applyPhoneCallSuccess(
                            api,
                            context,
                            resId,
                            resName,
                            videoFilePath,
                            imageFilePath,
                            isSlient
                        )
                    }
                    if (result) {
                        jsApi.callJS("phoneCallSettingResult", "0,")
                    }
                } catch (t: Throwable) {
                    Logger.log.e(TAG, "applyPhoneCall: ", t)
                }
            }
        } catch (e: Exception) {
            Logger.log.e(TAG, "applyPhoneCall", e)
            return -1
        }
        return 1
    }

    /**
     * Passes the page's promotion channel straight to ascribeDeviceBind; nothing is returned to
     * JS.
     */
    @JavascriptInterface
    fun ascribeBind(promotionChannel: Int) {
        Logger.log.i(TAG, "h5 call ascribeBind promotionChannel = $promotionChannel ")
        ascribeDeviceBind(promotionChannel)
    }

    @JavascriptInterface
    fun backDesktop() {
        val activity = fragment.getHostActivity() ?: return
        DesktopUtil.backToDesktop(activity)
    }

    /**
     * Does not finish anything itself; it only posts "h5_back_finish" and leaves the handling to
     * EventBus subscribers.
     */
    @JavascriptInterface
    fun backDesktopAndDestroy() {
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "h5_back_finish"
        EventBus.getDefault().post(eventActionBean)
    }

    @JavascriptInterface
    fun cameraPermissionCheck(): Boolean {
        // 相机检查则可检查读写SD权限
        return StoragePermissionChecker.hasStoragePermission(fragment.getHostActivity())
    }

    /**
     * The adapter may be null and is handed to canclePhoneCallTask as is. The task runs in scope,
     * and the page gets no answer from this method.
     */
    @JavascriptInterface
    fun canclePhoneCall() {
        Logger.log.i(TAG, "cancle phone call")
        val api = DesktopApiAdapter.getInstance()
        scope.launch {
            canclePhoneCallTask(api)
        }
    }

    @JavascriptInterface
    fun checkNotificationsPermission(): Boolean {
        return NotificationUtil.isEnabled(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun checkResDownload(roleID: Int): Boolean {
        return RoleResManager.isRoleResDownloading(roleID)
    }

    /**
     * Answers "true" at once when storage access is granted or the wallpaper is already running.
     * Otherwise, if the stored request timestamp is more than 12 hours old, or missing and read as
     * 0, the explanation dialog is shown and this method sends no JS answer. A timestamp within
     * the last 12 hours answers "false".
     */
    @JavascriptInterface
    fun checkResetWallpaperPermission() {
        val activity = fragment.getHostActivity() ?: return
        val isWallpaperRunning = IWallpaperApi.get().isRunning()
        Logger.log.i(TAG, "isWallpaperRunning=$isWallpaperRunning")
        if (StoragePermissionChecker.hasStoragePermission(activity) || isWallpaperRunning) {
            jsApi.callJS("checkResetWallpaperPermissionBack", "true")
        } else if (PreferenceUtil.getLong(
                        "Permission_READ_EXTERNAL_STORAGE_ts",
                        0
                ) < System.currentTimeMillis() - 12 * 60 * 60 * 1000L
        ) {
            showRequestSDReadPermissionDialog()
        } else {
            Logger.log.w(TAG, "checkResetWallpaperPermission: 频率限制，直接返回false")
            jsApi.callJS("checkResetWallpaperPermissionBack", "false")
        }
    }

    /**
     * param counts as supported when it appears anywhere in the joined string. For example,
     * "isSupportClientDownload" or "isSupportResourceData" gives true, and "isSupportAds" gives
     * false.
     */
    @JavascriptInterface
    fun checkSupportFunction(param: String): Boolean {
        Logger.log.i(TAG, "checkSupportFunction() called with: param = $param")
        return "isSupportClientDownload|isSupportResourceData".contains(param)
    }

    /**
     * Runs on the initializer's scope rather than this object's, so destroy's cancel does not
     * reach it. A saved codec test result is returned at once through callJSWithCode. Otherwise a
     * CheckVideoCapabilityCallback holding the JS callback name is registered with
     * CodecCapabilityTester, and no answer is sent now.
     */
    @JavascriptInterface
    fun checkVideoCapability(callback: String) {
        Logger.log.i(TAG, "checkVideoCapability() called with: callback = $callback")
        ContextUtil.getInitializer().getScope().launch {
            // 先检查是否已经有保存的测试结果
            val testResult =
                    CodecCapabilityTester(ContextUtil.getContext()).getTestResultInt()
            if (testResult != null) {
                Logger.log.i(TAG, "checkVideoCapability: return saved result=$testResult")
                jsApi.callJSWithCode(callback, testResult)
                return@launch
            }

            // 测试结果不可用才进行测试
            CodecCapabilityTester.setCallback(CheckVideoCapabilityCallback(this@BathMosWebInterface, callback))
        }
    }

    @JavascriptInterface
    fun clearCache() {
        CacheManager.getInstance().delete()
    }

    /**
     * An empty id string returns without calling cbFinish. Otherwise the work runs on the
     * initializer scope and holds the bridge only weakly.
     */
    @JavascriptInterface
    fun clearRoleRes(roleIDs: String, cbFinish: String) {
        if (StringUtil.isEmpty(roleIDs)) {
            return
        }
        val weakReference = WeakReference(jsApi)
        ContextUtil.getInitializer().getScope().launch {
            clearRoleResTask(roleIDs, weakReference, cbFinish)
        }
    }

    @JavascriptInterface
    fun clearRoleTrialInfo() {
        Logger.log.i(TAG, "clearRoleTrialInfo() called")
        app.getRoleChangeMgr().clearRoleTrialInfo()
    }

    @JavascriptInterface
    fun closeLockWallpaper(): Boolean {
        val wallpaperOperation = getWallpaperApi()
        return wallpaperOperation.closeLockWallpaper(ContextUtil.getContext())
    }

    /**
     * Writes the no-disturb state as false first, then reinitialises the pendant API with the
     * application context.
     */
    @JavascriptInterface
    fun closePendant() {
        Logger.log.i(TAG, "closePendant: 免打扰开关设置开启")
        SpUtils.setNoDisturbState(false)
        PendantApi2.getApi().initialize(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun closeTrialDialog() {
        Logger.log.i(TAG, "closeTrialDialog ")
        RoleTrialDialogManager.dismissTrialDialog()
    }

    /**
     * Stops the wallpaper every time. Only when no DesktopApiAdapter exists is a running pendant
     * made visible again.
     */
    @JavascriptInterface
    fun closeWallpaper() {
        Logger.log.i(TAG, "run: closeWallpaper")
        getWallpaperApi().stop("bathmos_closeWallpaper")

        if (DesktopApiAdapter.getInstance() == null) {
            if (PendantApi2.getApi().isRunning()) {
                PendantApi2.getApi().setVisible(true)
            }
        }
    }

    /**
     * fileName and downloadPath are required in data. Below API 26 the request is only logged and
     * cbJsMethod is never called. Parse errors are also only logged, with no callback.
     */
    @JavascriptInterface
    fun copyPicToCameraDir(data: String, cbJsMethod: String) {
        Logger.log.i(TAG, "-------------- copyPicToCameraDir data : $data")
        try {
            val jsonObject = JSONObject(data)
            val fileName = jsonObject.getString("fileName")
            val downloadPath = jsonObject.getString("downloadPath")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getImgAndSaveTopDCIM(fileName, downloadPath, cbJsMethod)
            } else {
                Logger.log.e(TAG, "copyPicToCameraDir: NOT SUPPORT system api < 8.0")
            }
        } catch (e: Exception) {
            Logger.log.e(TAG, "copyPicToCameraDir", e)
        }
    }

    @JavascriptInterface
    fun destroyBathmos() {
        Logger.log.i(TAG, "destroyBathmos finish Activity")
        fragment.getHostActivity()?.finish()
    }

    /**
     * Hands the raw param to the common resource manager. Results reach the page through
     * CommonResCallback, which holds the bridge weakly.
     */
    @JavascriptInterface
    fun downLoadCommonRes(param: String, callback: String) {
        val weakReference = WeakReference(jsApi)
        AppContainer.get().commonResManager()
                .downloadCommonRes(param, CommonResCallback(weakReference, callback))
    }

    /**
     * Checks space with roleID 0 before reading url and md5, so a short-storage error reaches
     * cbProgress as "-<code>,0". fileSize and cbProgress are required. Progress reporting goes
     * through a ProgressReportCallback bound to this bridge, which ends up in
     * notifyDownloadProgress-style JS calls named by cbProgress.
     */
    @JavascriptInterface
    fun downloadApp(param: String) {
        try {
            Logger.log.i(TAG, "downloadApp:$param")
            val jsonObject = JSONObject(param)
            val fileSize = jsonObject.getLong("fileSize")
            val cbProgress = jsonObject.getString("cbProgress")

            if (!checkDownloadSpace(0, fileSize, cbProgress)) {
                return
            }

            val url = jsonObject.getString("url")
            val md5 = jsonObject.getString("md5")
            Logger.log.d(TAG, "downloadApp submit to AppUpdateManager")
            AppUpdateManager.downloadApkFromJs(url, md5, fileSize, ProgressReportCallback(cbProgress, this))
        } catch (e: JSONException) {
            Logger.log.e(TAG, "downloadApp", e)
        }
    }

    /**
     * The download adapter gets the same weak bridge reference twice: once for its own use and
     * once inside DownloadFileCallback, which answers the page's callback.
     */
    @JavascriptInterface
    fun downloadFile(param: String, callback: String) {
        Logger.log.i(TAG, "downloadFile() called with: param = $param, callback = $callback")
        val weakReference = WeakReference(jsApi)
        H5DownloadApiAdapter().download(weakReference, param, DownloadFileCallback(weakReference, callback))
    }

    /**
     * fileSize1, fileSize2, cbProgress and cbFinish are optional and default to 0 or empty.
     * roleID, url, md5, version and isFirstRes are required. The space check always uses the sum
     * of both sizes, but the ResData records only the part being downloaded: isFirstRes picks
     * fileSize1 with type 1, otherwise fileSize2 with type 2.
     */
    @JavascriptInterface
    fun downloadRes(param: String) {
        try {
            Logger.log.i(TAG, "downloadRes:$param")
            val jsonObject = JSONObject(param)
            val fileSize1 = jsonObject.optLong("fileSize1")
            val fileSize2 = jsonObject.optLong("fileSize2")
            val cbProgress = jsonObject.optString("cbProgress")
            val cbFinish = jsonObject.optString("cbFinish")
            if (cbProgress.isEmpty()) {
                Logger.issueReporter.reportIssue("webinterface downloadRes: missing cbProgress filed.")
            }
            val roleID = jsonObject.getInt("roleID")

            // Example: fileSize1 = 50 MiB and fileSize2 = 30 MiB checks for 88 MB of free space,
            // even when only the 30 MiB second part is requested.
            if (!checkDownloadSpace(roleID, fileSize1 + fileSize2, cbProgress)) {
                return
            }
            val url = jsonObject.getString("url")
            val md5 = jsonObject.getString("md5")
            val versionCode = jsonObject.getInt("version")
            val isFirstRes = jsonObject.getBoolean("isFirstRes")
            val versionType = if (isFirstRes) {
                1
            } else {
                2
            }
            val resSize = if (isFirstRes) {
                fileSize1
            } else {
                fileSize2
            }

            // Holiday resources are requested only together with the first part.
            if (isFirstRes) {
                LiveBgManager.requestHolidayRes(roleID)
            }

            val resData = ResUpdateManager
                    .createResData(roleID, url, md5, versionCode, resSize, versionType)
            // A null ResData ends the call with a log, and neither cbProgress nor cbFinish is
            // called.
            if (resData == null) {
                Logger.log.w(TAG, "createResData resData =  null")
                return
            }

            // Progress goes through WeakProgressReportCallback, so the resource manager does not
            // keep the bridge reachable.
            val weakReference = WeakReference(jsApi)
            resUpdateManager.downloadRes(cbFinish, cbProgress, roleID,
                    WeakProgressReportCallback(cbProgress, weakReference, roleID), resData)
        } catch (e: Exception) {
            Logger.issueReporter.reportError(" webinterface downloadRes Error: ${e.message} ", e)
        }
    }

    /**
     * Dispatches on the numeric id: 0 releases the app update manager, and any value other than
     * -2, -1 or 0 retries that role's download in downloadRetryTask on the Default dispatcher of
     * this object's scope.
     */
    @JavascriptInterface
    fun downloadRetry(sRoleID: String) {
        val roleID = Integer.parseInt(sRoleID)
        when (roleID) {
            -2 -> Logger.log.w(TAG, "downloadRetry: TODO self upgrade")
            -1 -> Logger.log.w(TAG, "downloadRetry: TODO 更新重试")
            0 -> AppUpdateManager.release()
            else -> launch(Dispatchers.Default) {
                downloadRetryTask(roleID)
            }
        }
    }

    /**
     * H5 调用
     */
    @JavascriptInterface
    fun downloadUpdateRes(param: String) {
        // Gson parses the whole param into DownloadUpdateResData. roleID must be positive, and the
        // space check sums fileSize1 and fileSize2 and reports through the bean's cbProgress.
        // Holiday resources are always requested before the update download starts, and
        // DownloadUpdateResCallback gets the bean plus a weak bridge reference.
        try {
            Logger.log.i(TAG, "downloadUpdateRes:$param")
            val resData = GsonUtil.gson.fromJson(param, DownloadUpdateResData::class.java)

            if (resData.roleID <= 0) {
                Logger.log.e(TAG, "downloadUpdateRes: roleID <= 0")
                return
            }

            if (!checkDownloadSpace(
                            resData.roleID,
                            resData.fileSize1 + resData.fileSize2,
                            resData.cbProgress
                    )
            ) {
                return
            }

            val weakReference = WeakReference(jsApi)
            LiveBgManager.requestHolidayRes(resData.roleID)
            resUpdateManager.downloadRoleUpdate(resData, DownloadUpdateResCallback(resData, weakReference))
        } catch (e: Exception) {
            Logger.log.e(TAG, "downloadUpdateRes", e)
            Logger.issueReporter.reportError("webinterface downloadUpdateRes", e)
        }
    }

    /**
     * H5 调用
     */
    @JavascriptInterface
    fun downloadUpdateResList(param: String) {
        // totalSize alone drives the space check and defaults to 0 when absent; the check then
        // passes whenever free space is not negative. Each array item is read as a JSON string and
        // parsed into a ResDownloadBean. Items for which createResData returns null are dropped,
        // and the rest go to downloadRes together as one vararg call.
        try {
            Logger.log.i(TAG, "downloadUpdateResList:$param")
            val jsonObject = JSONObject(param)
            val totalSize = jsonObject.optLong("totalSize")
            val roleID = jsonObject.getInt("roleID")
            val cbProgress = jsonObject.optString("cbProgress")
            val cbFinish = jsonObject.optString("cbFinish")

            if (!checkDownloadSpace(roleID, totalSize, cbProgress)) {
                return
            }

            val resList = jsonObject.getJSONArray("downloadResList")

            // 将 DownloadList中的resData 取出
            val downloadResList = ArrayList<ResData>()
            for (i in 0 until resList.length()) {
                val resDownloadBeanJson = resList.getString(i)
                val resDownloadBean = GsonUtil.gson
                        .fromJson(resDownloadBeanJson, ResDownloadBean::class.java)
                val resData = ResUpdateManager.createResData(roleID, resDownloadBean.url,
                        resDownloadBean.md5, resDownloadBean.version, resDownloadBean.fileSize.toLong(),
                        resDownloadBean.type)
                if (resData != null) {
                    downloadResList.add(resData)
                }
            }
            LiveBgManager.requestHolidayRes(roleID)
            val weakReference = WeakReference(jsApi)
            val listener = DownloadProgressListener(cbProgress, weakReference, roleID)
            // 下载
            resUpdateManager.downloadRes(cbFinish, cbProgress, roleID, listener, *downloadResList.toTypedArray())
        } catch (e: Exception) {
            Logger.log.e(TAG, "downloadUpdateResList", e)
            Logger.issueReporter.reportError("webinterface downloadUpdateResList error", e)
        }
    }

    /**
     * Unregisters from EventBus first, so no event reaches a bridge that is being torn down. It
     * then cancels coroutines started with this object's launch and releases the update listener,
     * the resource manager and the download API. If one of those throws, the error is logged and
     * the remaining calls in the try are skipped, but super.destroy still runs.
     */
    override fun destroy() {
        Logger.log.d(TAG, "destroy: ")
        EventBus.getDefault().unregister(this)
        try {
            cancel()
            AppUpdateManager.clearDownloadListener()
            resUpdateManager.destroy()
            IDownloadApi.getInstance().release()
        } catch (e: Throwable) {
            Logger.log.e(TAG, "destroy: ", e)
        }
        super.destroy()
    }

    /**
     * Relays whatever event type the page names, with params as jsonData, through
     * SendEventHelper.sendEventBus; eventData stays unset.
     */
    @JavascriptInterface
    fun excuteEvent(eventType: String, params: String) {
        val eventActionBean = EventActionBean()
        eventActionBean.jsonData = params
        eventActionBean.eventFlag = eventType
        SendEventHelper.sendEventBus(eventActionBean)
    }

    @JavascriptInterface
    fun exit() {
        Logger.log.i(TAG, "exit() called")
        fragment.getHostActivity()?.finish()
    }

    /**
     * Returns a JSON object with versionCode, brand, sdkVersion and the display width and height
     * in pixels. A failing put is logged, and the partly filled object is still returned.
     */
    @JavascriptInterface
    fun getAppInfo(): String {
        // Web 获取ipspace信息
        val versionCode = NetworkUtil.getVersionCode(ContextUtil.getContext())
        val brand = Build.BRAND
        val sdkVersion = Build.VERSION.SDK_INT
        val dm = DisplayUtil.getDisplayMetrics(ContextUtil.getContext())

        val jsonObject = JSONObject()
        try {
            jsonObject.put("versionCode", versionCode)
            jsonObject.put("brand", brand)
            jsonObject.put("sdkVersion", sdkVersion)
            jsonObject.put("displayX", dm.widthPixels)
            jsonObject.put("displayY", dm.heightPixels)
        } catch (e: Exception) {
            Logger.log.e(TAG, "getAppInfo", e)
        }
        val s = jsonObject.toString()
        Logger.log.i(TAG, "getAppInfo info: $s")
        return s
    }

    @JavascriptInterface
    fun getChangeRoleIndex(): Int {
        return SpUtils.getChangeRoleIndex()
    }

    @JavascriptInterface
    fun getChannelID(): Int {
        return AccountApi.get().channelId
    }

    @JavascriptInterface
    fun getCopyThemeFileStatus(): Int {
        return SpUtils.getCopyThemeFileStatus()
    }

    /**
     * Reports the APK download progress only when isFroce is true; otherwise the answer is always
     * 0.
     */
    @JavascriptInterface
    fun getDownloadAppProgress(isFroce: Boolean): Int {
        return when {
            isFroce -> {
                AppUpdateManager.getApkDownloadProgress()
            }
            else -> {
                0
            }
        }
    }

    /**
     * Averages the progress of every download id registered for the role. Example: two ids at 40
     * and 65 give 105 / 2 = 52.5, which rounds to 53. No ids gives 0. A non-numeric sRoleID or a
     * failing lookup also yields 0.
     */
    @JavascriptInterface
    fun getDownloadProgress(sRoleID: String): Int {
        return try {
            val roleID = Integer.parseInt(sRoleID)
            val downloadIds = RoleResManager.getDownloadIds(roleID)
            var roleDownloadProgress = 0.0
            for (progressId in downloadIds) {
                roleDownloadProgress += IDownloadApi.getInstance().getProgress(progressId)
            }
            Math.round(if (downloadIds.isNotEmpty()) roleDownloadProgress / downloadIds.size else roleDownloadProgress).toInt()
        } catch (e: Exception) {
            Logger.log.w(TAG, "h5 getDownloadProgress called sRoleID = $sRoleID, error :${e.message}", e)
            return 0
        }
    }

    /**
     * A positive hide time works as a deadline: once the current time passes it, the
     * show-when-locked switch is forced back on before it is read. The stored hide time is not
     * cleared here; setShowWhenLocked(true) is what resets it to 0.
     */
    @JavascriptInterface
    fun getLeHuaLockedSwitch(): Boolean {
        val hideLeHuaLockedTime = SpUtils.getHideLeHuaCodTime()
        if (hideLeHuaLockedTime > 0) {
            val currentTime = System.currentTimeMillis()
            if (currentTime > hideLeHuaLockedTime) {
                // 将开关强制设置为开
                SpUtils.setShowWhenLocked(true)
            }
        }
        val lockedSwitch = SpUtils.getShowWhenLocked()
        Logger.log.i(TAG, "getLeHuaLockedSwitch --------- lockedSwitch :$lockedSwitch")
        return lockedSwitch
    }

    /**
     * The manager's answer is passed unchanged to the JS function named by callback, possibly
     * later than this call returns.
     */
    @JavascriptInterface
    fun getLimitationState(param: String?, callback: String) {
        Logger.log.i(TAG, "getLimitationState() called with: param = $param, callback = $callback")
        AppContainer.get().commonResManager()
                .getLimitationState { jsApi.callJS(callback, it) }
    }

    /**
     * Looks up each comma-separated flag and returns it as 1 or 0. Example: "a,b" with only a
     * enabled returns {"a":1,"b":0}. An empty string returns {}.
     */
    @JavascriptInterface
    fun getPhoneDataSwitch(switchStr: String): String {
        Logger.log.i(TAG, "getPhoneDataSwitch ---------switchStr :$switchStr")
        val returnParams = JSONObject()
        try {
            if (!TextUtils.isEmpty(switchStr)) {
                val keyList = switchStr.split(",").toTypedArray()
                if (keyList.isNotEmpty()) {
                    for (key in keyList) {
                        val enabled = SpUtils.isFlagEnabled(key)
                        val i = if (enabled) 1 else 0
                        returnParams.put(key, i)
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.log.e(TAG, "getPhoneDataSwitch : " + ex.message)
        }
        val returnStr = returnParams.toString()
        Logger.log.i(TAG, "getPhoneDataSwitch ---------getPhoneDataSwitch :$returnStr")
        return returnStr
    }

    @JavascriptInterface
    fun getPhoneInfo(): String {
        return (CommonParam.getInstance()
                .getCommonParamJson(ContextUtil.getContext()).toString())
    }

    @JavascriptInterface
    fun getPhoneMemory(): Int {
        return NetworkUtil.getPhoneMemory(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun getPushNotificationStatus(): Boolean {
        return SpUtils.getPushEnabledStatus()
    }

    /**
     * Returns whatever the push service reports for the registration id; the type allows null, and
     * JS then receives null.
     */
    @JavascriptInterface
    fun getPushRegId(): String? {
        return PushService.get().getRegisterId(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun getRoleID(): Int {
        val roleId = SpUtils.getRoleId()
        Logger.log.i(TAG, "getRoleID= $roleId")
        return roleId
    }

    @JavascriptInterface
    fun getSilentDownloadState(param: String?, callback: String) {
        Logger.log.i(TAG, "getSilentDownloadState() called with: param = $param, callback = $callback")
        AppContainer.get().commonResManager()
                .getSilentDownloadState { jsApi.callJS(callback, it) }
    }

    @JavascriptInterface
    fun getStausBarHeight(): Int {
        return (DisplayUtil.getStatusBarHeight(ContextUtil.getContext()))
    }

    /**
     * Asks ScreenDataManager to save the current time first and then reads the latest screen data,
     * so today's figures include the running session. Both durations are divided by 60 for the
     * page, and the three foot fields are always 0.
     */
    @JavascriptInterface
    fun getUsePhoneData(): String {
        ScreenDataManager.getInstance().requestSaveTimeIntoHome()
        val jsonData: String? = ScreenDataManager.getInstance().getLatestScreenData()
        val screenDataModel = Gson().fromJson(jsonData, ScreenDataModel::class.java)

        val jsonObject = JSONObject()
        try {
            jsonObject.put("phoneCount", screenDataModel.todayUserPresentCount)
            jsonObject.put("phoneTime", screenDataModel.todayUseDuration / 60)
            jsonObject.put("phoneMaxTime", screenDataModel.nowUseDuration / 60)
            jsonObject.put("footCount", 0)
            jsonObject.put("footLength", 0)
            jsonObject.put("footCalorie", 0)
        } catch (e: Exception) {
            Logger.log.e(TAG, "getUsePhoneData", e)
        }
        val json = jsonObject.toString()
        Logger.log.i(TAG, "getUsePhoneData ---------- jsonObject :$json")
        return json
    }

    /**
     * Wraps the package's version code, converted to a string, in a CommonWebResponse success and
     * returns its JSON. A serialisation error returns an empty string instead.
     */
    @JavascriptInterface
    fun getVersionCode(pkg: String): String {
        val versionCode = NetworkUtil.getVersionCodeOf(ContextUtil.getContext(), pkg)
        val jsonStr: String

        val webResponse = CommonWebResponse.success(ResultData(versionCode.toString() + ""))
        jsonStr = try {
            Gson().toJson(webResponse)
        } catch (e: Exception) {
            Logger.log.e(TAG, "webinterface getVersionCode error $e")
            ""
        }
        return jsonStr
    }

    /**
     * roleId 0 sets the three resource versions to 0 without querying RoleResManager; any other id
     * reads versions 0, 1 and 2. buildTime is Build.TIME converted from milliseconds to seconds. A
     * JSONException returns an empty string.
     */
    @JavascriptInterface
    fun getVersionData(roleId: Int): String {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("packageName", ContextUtil.getContext().packageName)
            jsonObject.put("brand", Build.BRAND)
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("buildTime", Build.TIME / 1000)
            jsonObject.put("androidVersion", Build.VERSION.SDK_INT)
            jsonObject.put("miuiVersion", NetworkUtil.getMiuiVersion())
            jsonObject.put("appVersion",
                    NetworkUtil.getVersionCode(ContextUtil.getContext()))
            jsonObject.put("zerothVersion",
                    if (roleId == 0) 0 else RoleResManager.getResVersion(roleId, 0))
            jsonObject.put("firstVersion",
                    if (roleId == 0) 0 else RoleResManager.getResVersion(roleId, 1))
            jsonObject.put("secondVersion",
                    if (roleId == 0) 0 else RoleResManager.getResVersion(roleId, 2))
            val json = jsonObject.toString()
            Logger.log.i(TAG, "getVersionData is $json")
            return json
        } catch (e: JSONException) {
            Logger.log.e(TAG, "getVersionData ", e)
        }
        return ""
    }

    /**
     * Lists the file names under <external files>/<roleID>/wallpaper/video/ joined by commas, for
     * example "a.mp4,b.mp4". A missing or unreadable directory gives an empty string. null comes
     * back only when the external files directory itself is unavailable.
     */
    @JavascriptInterface
    fun getWallpaperFileName(roleID: Int): String? {
        val rootPath = ContextUtil.getContext().getExternalFilesDir(null)?.absolutePath
                ?: return null
        val param = "$roleID/wallpaper/video/"
        val dir = rootPath + "/" + param
        val builder = StringBuilder()
        val listFiles = File(dir).listFiles()
        if (listFiles != null) {
            for (i in listFiles.indices) {
                builder.append(listFiles[i].name)
                if (i < listFiles.size - 1) {
                    builder.append(",")
                }
            }
        }
        return builder.toString()
    }

    @JavascriptInterface
    fun getWallpaperPlayVideos(accountID: Long, roleID: Int): String {
        return SpUtils.getWallpaperPlayVideo(accountID, roleID)
    }

    /**
     * The host must be a NewBathMosActivity, because the cast is unchecked. It is marked as paused
     * by its own action before the settings screen opens.
     */
    @JavascriptInterface
    fun goToSettingsView() {
        val activity = fragment.getHostActivity() ?: return
        Logger.log.d(TAG, "goToSettingsView: pausedBySelfStartOtherActivity")
        (activity as NewBathMosActivity).setPausedBySelfStartOtherActivity(true)
        activity.startActivity(NetworkUtil.getSettingsIntent(activity))
    }

    /**
     * The shorter overloads fill in code 15 and the message "h5 fail"; every overload ends in the
     * three-argument version.
     */
    @JavascriptInterface
    fun h5LoadFailed() {
        Logger.log.e(TAG, "h5LoadFailed: ")
        h5LoadFailed(15, "h5 fail")
    }

    @JavascriptInterface
    fun h5LoadFailed(code: Int) {
        Logger.log.e(TAG, "h5LoadFailed: $code")
        h5LoadFailed(code, "h5 fail")
    }

    @JavascriptInterface
    fun h5LoadFailed(code: Int, errorInfo: String?) {
        Logger.log.e(TAG, "h5LoadFailed() called with: code = $code, errorInfo = $errorInfo")
        // Reporting is posted to the main thread because WebView calls bridge methods on its own
        // background thread.
        AndroidSchedulers.mainThread().scheduleDirect {
            reportH5LoadFailure(code, errorInfo)
        }
    }

    /**
     * Posts "h5_load_finish" for other subscribers; this bridge's own onEvent has no branch for
     * that flag.
     */
    @JavascriptInterface
    fun h5LoadFinish() {
        Logger.log.d(TAG, "h5LoadFinish: ")
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "h5_load_finish"
        EventBus.getDefault().post(eventActionBean)
    }

    /**
     * 上报 H5 的埋点事件
     */
    @JavascriptInterface
    fun h5Track(jsonParam: String) {
        Tracker.trackFromJson(jsonParam)
    }

    @JavascriptInterface
    fun hasFloatWindowPermission(): Boolean {
        return Settings.canDrawOverlays(ContextUtil.getContext())
    }

    /**
     * Checks the named permission for this app's own package through PackageManager. An unknown
     * permission name simply comes back as not granted.
     */
    @JavascriptInterface
    fun hasPermission(permissionName: String): Boolean {
        val checkPermission = ContextUtil.getContext().packageManager.checkPermission(permissionName, ContextUtil.getContext().packageName)
        return (checkPermission == PackageManager.PERMISSION_GRANTED)
    }

    // 是否有系统权限
    @JavascriptInterface
    fun hasSilentInstallPermission(): Boolean {
        // INSTALL_PACKAGES is normally granted only to system or privileged apps. Any lookup error
        // counts as not granted.
        return try {
            val checkPermission = ContextUtil.getContext().packageManager.checkPermission(Manifest.permission.INSTALL_PACKAGES, ContextUtil.getContext().packageName)
            checkPermission == PackageManager.PERMISSION_GRANTED
        } catch (e: Exception) {
            Logger.log.e(TAG, "webinterface hasSilentInstallPermission error $e")
            false
        }
    }

    /**
     * The fragment must be a BathMosMainFragment, because the cast is unchecked. The same holds
     * for showStreamAd.
     */
    @JavascriptInterface
    fun hideStreamAd(index: Int) {
        (fragment as BathMosMainFragment).hideStreamAd(index)
    }

    @JavascriptInterface
    fun installApk() {
        Logger.log.i(TAG, "installApk ---------------------- ")
        val activity = fragment.getHostActivity() ?: return
        AppUpdateInstaller.install(activity)
    }

    /**
     * Only ColorOS and vivo devices depend on the stored "read_app_list_allowed" flag; on any
     * other brand the answer is always true. requestReadAppList sets that flag once it sees more
     * than one installed package.
     */
    @JavascriptInterface
    fun isAllowedReadAppList(): Boolean {
        val isBrandMatch = DeviceUtil.isColorOs() || DeviceUtil.isVivo()
        val isAllowed = PreferenceUtil.getBoolean("read_app_list_allowed", false)
        Logger.log.d(TAG, "isAllowedReadAppList isBrandMatch=$isBrandMatch, isAllowed=$isAllowed")
        // 当前手机品牌，是需要通过flag配置确认的话，flag是否设置为true
        // 当前手机品牌，不需要走当flag配置确认的话，反正都是true
        return (isBrandMatch) && (isAllowed) || !isBrandMatch
    }

    /**
     * Answers through the fixed JS function "isKeyguardLockedResult" with "true" or "false", not
     * through a return value.
     */
    @JavascriptInterface
    fun isKeyguardLocked() {
        val isKeyguardLocked = NetworkUtil.isKeyguardLocked(ContextUtil.getContext())
        jsApi.callJS("isKeyguardLockedResult", isKeyguardLocked.toString())
    }

    @JavascriptInterface
    fun isLockWallpaperExits(): Boolean {
        val wallpaperOperation = getWallpaperApi()
        val context = ContextUtil.getContext()
        val lockWallpaperOpen = wallpaperOperation.isLockWallpaperOpen(context)
        Logger.log.i(TAG, "webinterface, isLockWallpaperExits is $lockWallpaperOpen")
        return lockWallpaperOpen
    }

    @JavascriptInterface
    fun isNetworkConnected(): Boolean {
        Logger.log.i(TAG, "isNetworkConnected: called")
        return ContextUtil.getInitializer().getNetworkMonitor().isNetworkConnected()
    }

    @JavascriptInterface
    fun isPendantExits(): Boolean {
        val isShow =
                ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)
        Logger.log.i(TAG, "isPendantExits-------------- isShow: $isShow")
        return isShow
    }

    /**
     * The answer comes from the pendant API's isSupported, not from the stored no-disturb state.
     */
    @JavascriptInterface
    fun isPendantShow(): Boolean {
        val isPendantShow = PendantApi2.getApi().isSupported()
        Logger.log.i(TAG, "isPendantShow getPendantNoDisturbState: $isPendantShow")
        return isPendantShow
    }

    /**
     * The adapter may be null and is passed to the task as is. The page receives "1" for true and
     * an empty string for false or for any error.
     */
    @JavascriptInterface
    fun isPhoneCallExits(cbJs: String) {
        val api = DesktopApiAdapter.getInstance()
        scope.launch {
            try {
                val isPhoneCallShow = withContext(Dispatchers.IO) {
                    isPhoneCallShowEnabledTask(api)
                }
                jsApi.callJS(cbJs, if (isPhoneCallShow) "1" else "")
            } catch (e: Throwable) {
                Logger.log.e(TAG, "isPhoneCallShowEnabled: ", e)
                jsApi.callJS(cbJs, "")
            }
        }
    }

    /**
     * Same answer scheme as isPhoneCallExits: "1" when the permission task reports true, and an
     * empty string for false or failure.
     */
    @JavascriptInterface
    fun isPhoneCallPermissionOpen(cbJs: String) {
        val api = DesktopApiAdapter.getInstance()
        scope.launch {
            try {
                val permissionEnabled = withContext(Dispatchers.IO) {
                    isPhoneCallPermissionTask(api)
                }
                jsApi.callJS(cbJs, if (permissionEnabled) "1" else "")
            } catch (e: Throwable) {
                Logger.log.e(TAG, "isPhoneCallShowEnabled: ", e)
                jsApi.callJS(cbJs, "")
            }
        }
    }

    /**
     * True from API 30 (Android 11) onward. The annotation lets lint treat a caller's check of
     * this result as an SDK guard.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    @JavascriptInterface
    fun isSupportWallpaperLock(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    @JavascriptInterface
    fun isWallpaperExits(): Boolean {
        val isRunning = getWallpaperApi().isRunning()
        Logger.log.d(TAG, "isWallpaperExits: $isRunning")
        return isRunning
    }

    @JavascriptInterface
    fun isWallpaperSetBefore(): Boolean {
        return PreferenceUtil.getBoolean("wallpaper_set_before", false)
    }

    /**
     * Clears the pendant-enabled flag before stopping, so later calls to applyFunctionSettings
     * start from a disabled pendant unless the page enables it again.
     */
    @JavascriptInterface
    fun killPendant() {
        SpUtils.setPendantEnabled(false)
        PendantApi2.getApi().stopPendant("webinterface killPendant", StopPendantOption(true, true))
    }

    /**
     * Packs the three ints as "content,isEnter,roleID", for example "1,0,12". They are sent with
     * sendProcessEventData rather than a local EventBus post.
     */
    @JavascriptInterface
    fun newRoleImage(content: Int, isEnter: Int, sRoleID: Int) {
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "newRoleImage"
        eventActionBean.jsonData = content.toString() + "," + isEnter.toString() + "," + sRoleID.toString()
        Logger.log.i(TAG, "newRoleImage:${eventActionBean.jsonData}")
        SendEventHelper.sendProcessEventData(ContextUtil.getContext(), eventActionBean)
    }

    /**
     * Dispatches EventBus events by eventFlag. With no threadMode given, EventBus calls this on
     * the posting thread. The trial callback is handled first and returns early; the other flags
     * are compared in an if/else chain and then a when, and unknown flags are ignored. Ad
     * callbacks fire only when a callback name was stored earlier.
     */
    @Subscribe
    open fun onEvent(eventActionBean: EventActionBean?) {
        if (eventActionBean == null) {
            return
        }
        Logger.log.i(TAG, "eventFlag " + eventActionBean.eventFlag)
        // eventData must be a RoleTrialCbParam. It is serialised with Gson and sent to
        // "onRoleTryFinishBack"; a failed cast or call is only logged.
        if (TextUtils.equals("EVENT_NOTIFY_ROLE_TRIAL_CALLBACK", eventActionBean.eventFlag)) {
            try {
                val eventData = eventActionBean.eventData
                val trialCbParam = eventData as RoleTrialCbParam
                val jsonStr = Gson().toJson(trialCbParam)
                jsApi.callJS("onRoleTryFinishBack", jsonStr)
            } catch (e: Throwable) {
                Logger.log.e(TAG, "onEvent: EVENT_NOTIFY_ROLE_TRIAL_CALLBACK", e)
            }
            return
        }

        if (eventActionBean.eventFlag == "open_or_close_pendant_action") {
            val isOpen = eventActionBean.jsonData as String
            Logger.log.i(TAG, "eventFlag open_or_close_pendant_action_key-isOpen :  $isOpen")
            jsApi.callJS("isOpenPendantAction", isOpen)
        } else if (eventActionBean.eventFlag == "EVENT_ON_AD_FINISHED") {
            Logger.log.i(TAG, "onEvent: Mengbao: ON_VIDEO_AD_FINISHED,$adFinishCallback data: ${eventActionBean.jsonData}")
            adFinishCallback?.let {
                jsApi.callJS(it, eventActionBean.jsonData)
            }
        } else if (eventActionBean.eventFlag == "EVENT_ON_AD_CLOSE") {
            Logger.log.i(TAG, "onEvent: Mengbao: ON_VIDEO_AD_CLOSE,$adCloseCallback data: ${eventActionBean.jsonData}")
            adCloseCallback?.let {
                jsApi.callJS(it, eventActionBean.jsonData)
            }
        } else if (eventActionBean.eventFlag == "EVENT_SELECT_ROLE") {
            Logger.log.i(TAG, "onEvent: EVENT_SELECT_ROLE data: ${eventActionBean.jsonData}")
            // The role id is placed into {"roleId":...} without quotes, so a numeric jsonData such
            // as 12 yields {"roleId":12}.
            roleSelectCallback?.takeIf { it.isNotEmpty() }?.let {
                jsApi.callJS(it, "{\"roleId\":${eventActionBean.jsonData}}")
            }
        } else if (eventActionBean.eventFlag == "EVENT_ON_AD_CLICK") {
            Logger.log.i(TAG, "onEvent: Mengbao: ON_VIDEO_AD_FINISHED, $adClickCallback data: ${eventActionBean.jsonData}")
            adClickCallback?.let {
                jsApi.callJS(it, eventActionBean.jsonData)
            }
        } else if (eventActionBean.eventFlag == "EVENT_ON_AD_SHOW") {
            Logger.log.i(TAG, "onEvent: Mengbao: ON_AD_SHOW, $adShowCallback data: ${eventActionBean.jsonData}")
            adShowCallback?.let {
                jsApi.callJS(it, eventActionBean.jsonData)
            }
        } else if (eventActionBean.eventFlag == "EVENT_ON_AD_RESULT") {
            Logger.log.i(TAG, "onEvent: Mengbao: ON_AD_RESULT, $adResultCallback data: ${eventActionBean.jsonData}")
            adResultCallback?.let {
                jsApi.callJS(it, eventActionBean.jsonData)
            }
        } else if (eventActionBean.eventFlag == "EVENT_BATHMOS_AD_REPORT_TRACK") {
            Logger.log.i(TAG, "onEvent: Mengbao: EVENT_BATHMOS_AD_REPORT_TRACK, data: ${eventActionBean.jsonData}")
            jsApi.callJS("AdEventTracking", eventActionBean.jsonData)
        } else if (eventActionBean.eventFlag == "notify_webView_ui_index_key") {
            // jsonData must parse as an integer; it is turned back into a string before going to
            // "goToUiIndexPage".
            val index = eventActionBean.jsonData.toInt()
            jsApi.callJS("goToUiIndexPage", index.toString())
        } else if (eventActionBean.eventFlag == "EVENT_ON_LOGOUT") {
            Logger.log.d(TAG, "onEvent: logout reset openIdCode")
            jsApi.callJS("OnAcountChangeCallBack", "")
        } else if (eventActionBean.eventFlag == "destroyBathmos") {
            Logger.log.i(TAG, "onEvent: DESTROY_BATHMOS")
            // Reuses the bridge method, so the host activity finishes when one exists.
            destroyBathmos()
        } else if (eventActionBean.eventFlag == "EVENT_POST_WEBEXT_MESSAGE") {
            Logger.log.i(TAG, "onEvent: EVENT_POST_MESSAGE" + ", jsonData = " + eventActionBean.jsonData)
            jsApi.callJS("onWebviewMessage", eventActionBean.jsonData)
        } else if (eventActionBean.eventFlag == "EVENT_OPEN_PENDANT") {
            Logger.log.i(TAG, "onEvent: EVENT_OPEN_PENDANT")
            openPendant()
        } else {
            when (eventActionBean.eventFlag) {
                "testUpdateCheck" -> {
                    Logger.log.i(TAG, "test update check msg=")
                    // For this flag, eventData carries the JS function name and jsonData carries
                    // its argument.
                    jsApi.callJS(eventActionBean.eventData as String, eventActionBean.jsonData)
                }
                "EVENT_SET_WALLPAPER_SUCCESS" -> {
                    Logger.log.d(TAG, "设置壁纸成功回调")
                    jsApi.callJS("setWallpaperSuccess", "")
                }
                "payResult" -> {
                    Logger.log.i(TAG, "EVENT_PAY_RESULT pay result jsonData = ${eventActionBean.jsonData}")
                    if (eventActionBean.jsonData != null) {
                        jsApi.callJS("OnPayResult", eventActionBean.jsonData)
                    } else {
                        Logger.log.e(TAG, "onEvent: EVENT_PAY_RESULT jsonData=null")
                    }
                }
                "updateResFail" -> {
                    // jsonData has the form "first,second,callback". The function named in the
                    // third field receives the first two fields in swapped order. Example:
                    // "3,77,onFail" calls onFail with "77,3".
                    val objects = eventActionBean.jsonData.split(",").toTypedArray()
                    Logger.log.i(TAG, "update res fail callback h5:" + objects[2])
                    this.jsApi.callJS(objects[2], objects[1] + "," + objects[0])
                }
                "killBathmos" -> {
                    Logger.log.d(TAG, "kill bathmos msg")
                    fragment.getHostActivity()?.finish()
                }
                "updateresfinish" -> {
                    try {
                        // The plain string "common" is ignored. Otherwise the third field names
                        // the callback, the value "ignore" suppresses it, and only the first field
                        // is passed. Example: "77,x,onDone" calls onDone with "77". Errors such as
                        // too few fields are logged.
                        if (TextUtils.equals(eventActionBean.jsonData, "common")) {
                            return
                        }
                        val res = eventActionBean.jsonData.split(",").toTypedArray()
                        Logger.log.i(TAG, "update res finish callback h5:" + res[2])
                        if (res[2] != "ignore") {
                            jsApi.callJS(res[2], res[0])
                        }
                    } catch (e: Exception) {
                        Logger.log.w(TAG, "UPDATE_RES_FINISH failed", e)
                    }
                }
                "phoneCallSetting" -> {
                    Logger.log.i(TAG, "来电秀设置通知==")
                    jsApi.callJS("phoneCallSettingResult", eventActionBean.jsonData)
                }
            }
        }
    }

    /**
     * Opens url with an ACTION_VIEW intent from the host activity, which must be a
     * NewBathMosActivity and is flagged first. If no installed app can handle the URL,
     * startActivity throws ActivityNotFoundException.
     */
    @JavascriptInterface
    fun openBrowser(url: String) {
        val activity = fragment.getHostActivity() ?: return
        Logger.log.d(TAG, "openBrowser: pausedBySelfStartOtherActivity")
        (activity as NewBathMosActivity).setPausedBySelfStartOtherActivity(true)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }

    /**
     * Uses the stored role. Zero or a negative value reports an issue and returns false without
     * calling the wallpaper API. Otherwise the API's own result is returned, with 6 passed as the
     * source value.
     */
    @JavascriptInterface
    fun openLockWallpaper(): Boolean {
        val roleID = SpUtils.getRoleId()
        if (roleID <= 0) {
            Logger.log.e(TAG, "openLockWallpaper: $roleID")
            Logger.issueReporter.reportIssue("openLockWallpaper roleId 0")
            return false
        }
        val wallpaperOperation = getWallpaperApi()
        val context = ContextUtil.getContext()
        return wallpaperOperation.openLockWallpaper(context, roleID, 6)
    }

    @JavascriptInterface
    fun openNotificationPermissionSettings() {
        NotificationUtil.openSettings(ContextUtil.getContext())
    }

    @JavascriptInterface
    fun openOppoLoginPage() {
        AccountApi.get().refresh()
    }

    /**
     * Without overlay permission it posts "open_system_over" and does not start the pendant. Both
     * paths return 1, so the return value does not tell the page which one ran. The running check
     * only feeds the reason string.
     */
    @JavascriptInterface
    fun openPendant(): Int {
        Logger.log.i(TAG, "webinterface openPendant")
        if (!Settings.canDrawOverlays(ContextUtil.getContext())) {
            val eventActionBean = EventActionBean()
            eventActionBean.eventFlag = "open_system_over"
            EventBus.getDefault().post(eventActionBean)
            return 1
        }
        val runningInAppProcess = ProcessUtil.isPendantRunning(ContextUtil.getContext(), true)
        PendantApi2.getApi().startPendant(ContextUtil.getContext(),
                "webinterface openPendant running $runningInAppProcess",
                StartPendantOption(true, true))
        return 1
    }

    /**
     * Stores the callback name for the later EVENT_SELECT_ROLE event, then asks the host activity
     * to open role selection. A null host skips the page; other errors, including bad JSON, are
     * logged.
     */
    @JavascriptInterface
    fun openRoleSelectPage(params: String) {
        try {
            Logger.log.i(TAG, "openRoleSelectPage called params = $params")
            val json = JSONObject(params)
            roleSelectCallback = json.optString("callback")
            (fragment.getHostActivity() as NewBathMosActivity?)?.startRoleSelectPage()
        } catch (e: Exception) {
            Logger.log.e(TAG, "openRoleSelectPage failed", e)
        }
    }

    /**
     * Parses the window parameters with Gson and shows the trial dialog from saved trial info,
     * tagged with the source "webInterface". A parse or display error is only logged.
     */
    @JavascriptInterface
    fun openRoleTryFinishWnd(wndParam: String) {
        val act = fragment.getHostActivity() ?: return
        Logger.log.i(TAG, "trial openRoleTryFinishWnd")
        try {
            val param = Gson().fromJson(wndParam, TrialDialogParam::class.java)
            RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo("webInterface", param, act)
        } catch (e: Exception) {
            Logger.log.e(TAG, "openRoleTryFinishWnd: ", e)
        }
    }

    /**
     * Defaults lock to true.
     */
    @JavascriptInterface
    fun openWallpaper() {
        openWallpaper(true)
    }

    /**
     * Uses the stored role rather than a page-supplied one. The from value 2 marks this path in
     * setWallpaperState.
     */
    @JavascriptInterface
    fun openWallpaper(lock: Boolean) {
        val roleID = SpUtils.getRoleId()
        if (roleID <= 0) {
            Logger.issueReporter.reportIssue("SetWallpaper roleId 0, return.")
            return
        }
        val activity = fragment.getHostActivity() ?: ContextUtil.getContext()
        setWallpaperState(activity, true, roleID, lock, 2)
    }

    @JavascriptInterface
    fun openWebProPage(s: String?): String {
        Logger.log.i(TAG, "openWebProPage: 任务墙 此功能暂不支持： $s")
        return ""
    }

    /**
     * Starts WebActivity with the URL and title under "key_string" and "key_title"; the host must
     * be a NewBathMosActivity and is flagged first.
     */
    @JavascriptInterface
    fun openWebView(url: String, title: String) {
        val activity = fragment.getHostActivity() ?: return
        Logger.log.d(TAG, "openWebView: pausedBySelfStartOtherActivity")
        (activity as NewBathMosActivity).setPausedBySelfStartOtherActivity(true)
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("key_string", url)
        intent.putExtra("key_title", title)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * Flags the host activity when there is one, then starts the payment; the direct result goes
     * to "payResult". Separately, onEvent forwards "payResult" events to "OnPayResult".
     */
    @JavascriptInterface
    fun pay(sParam: String) {
        Logger.log.i(TAG, "PAY: sParam=$sParam")
        val activity = fragment.getHostActivity() as NewBathMosActivity?
        if (activity != null) {
            Logger.log.d(TAG, "start pay pausedBySelfStartOtherActivity")
            activity.setPausedBySelfStartOtherActivity(true)
        }
        domesticPay(sParam)
    }

    /**
     * videoPath, roleID, cbJsMethod and sceneID are required, and playVideoType defaults to 0.
     * After non-positive roles are rejected, the lock-wallpaper state is read on the IO scheduler.
     * On the main thread, the result is passed to playVideoSuccessHandler together with the parsed
     * values. Errors are only logged.
     */
    @JavascriptInterface
    fun playWallpaperVideo(sParam: String) {
        val activity = fragment.getHostActivity() ?: return
        try {
            val json = JSONObject(sParam)
            val videoPath = json.getString("videoPath")
            val roleID = json.getInt("roleID")
            val cbJsMethod = json.getString("cbJsMethod")
            val sceneID = json.getInt("sceneID")
            var playVideoType = 0
            if (json.has("playVideoType")) {
                playVideoType = json.getInt("playVideoType")
            }
            if (roleID <= 0) {
                Logger.log.e(TAG, "playWallpaperVideo: roleID <= 0")
                Logger.issueReporter.reportIssue("playWallpaperVideo roleId 0")
                return
            }
            val single = Single.create<Boolean> {
                checkLockWallpaperOpen(this, it)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // playVideoType is boxed in a Ref.IntRef, so the handler receives a mutable holder
            // rather than a plain int.
            val onResult = { isOpenLock: Boolean ->
                playVideoSuccessHandler(activity, Ref.IntRef().also { it.element = playVideoType },
                        videoPath, roleID, cbJsMethod, sceneID)(isOpenLock)
            }
            val onError = { th: Throwable ->
                Logger.log.e(TAG, "playWallpaperVideo", th)
            }
            val disposable = single.subscribe(onResult, onError)

            addDisposable(disposable)
        } catch (e: Exception) {
            Logger.log.e(TAG, "playWallpaperVideo", e)
        }
    }

    /**
     * Web Ext 插件将消息发送至本地页面
     * @param param String 发送给本地页面的 JSON 消息字符串
     * @return  String 返回本地页面收到 Webext 插件的消息结果 [CommonWebResponse]
     */
    @JavascriptInterface
    fun postWebviewMessage(param: String): String {
        // Always answers success with "1" once the event is handed to sendEventBus; nothing here
        // confirms that the local page received it.
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "EVENT_POST_LOCAL_WEBVIEW_MESSAGE"
        eventActionBean.jsonData = param
        SendEventHelper.sendEventBus(eventActionBean)
        val response = CommonWebResponse.success(ResultData("1"))
        return Gson().toJson(response)
    }

    /**
     * scene defaults to "default", while adTimeOutMillisecond and adCacheSecond are required.
     * Nothing happens when there is no NewBathMosActivity host or no video ad service, and the
     * page gets no answer in either case.
     */
    @JavascriptInterface
    fun preRequestInterstitialAd(param: String) {
        try {
            val jsonObject = JSONObject(param)
            val scene = if (jsonObject.has("scene")) {
                jsonObject.getString("scene")
            } else {
                "default"
            }
            val adTimeOutMillisecond = jsonObject.getLong("adTimeOutMillisecond")
            val adCacheSecond = jsonObject.getLong("adCacheSecond")
            val activity = fragment.getHostActivity() as NewBathMosActivity?
            if (activity != null) {
                val videoAdService = VideoAdService.INSTANCE.service
                if (videoAdService != null) {
                    Logger.log.i(TAG, "h5 call preRequestInterstitialAd() param：$param")
                    scope.launch {
                        preRequestInterstitialAdTask(videoAdService, activity, scene, adTimeOutMillisecond, adCacheSecond)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log.e(TAG, "h5 call preRequestInterstitialAd error: ", e)
        }
    }

    /**
     * Reads the config file through H5ConfigFileApi; the result reaches the JS callback through
     * ReadConfigFileCallback, which holds the bridge weakly.
     */
    @JavascriptInterface
    fun readConfigFile(param: String?, callback: String) {
        Logger.log.i(TAG, "readConfigFile() called with: param = $param, callback = $callback")
        val safeRef = WeakReference(jsApi)

        H5ConfigFileApi().readConfigFile(ReadConfigFileCallback(safeRef, callback))
    }

    /**
     * Goes through IWallpaperApi.get() directly, while saveResInfo passes its JSON to the cached
     * instance from getWallpaperApi.
     */
    @JavascriptInterface
    fun refreshResInfo(json: String) {
        Logger.log.i(TAG, "refreshResInfo: ")
        // 刷新资源信息
        IWallpaperApi.get().refreshVideoInfo(json)
    }

    /**
     * Moves onto the main dispatcher, because bridge calls arrive off the main thread and fragment
     * work belongs on it.
     */
    @JavascriptInterface
    fun reload() {
        Logger.log.i(TAG, "reload() called")
        launch {
            reloadWebViewFragment()
        }
    }

    /**
     * Runs reloadWebViewTask on the Default dispatcher and waits for it to finish before asking
     * the fragment to reload on the main thread.
     */
    @JavascriptInterface
    fun reloadWebView() {
        Logger.log.i(TAG, "reloadWebView() called")
        launch {
            withContext(Dispatchers.Default) {
                reloadWebViewTask()
            }
            reloadWebViewFragment()
        }
    }

    @JavascriptInterface
    fun requestDismissKeyguard() {
        Logger.log.i(TAG, "requestDismissKeyguard  isKeyguardLocked is false")
        jsApi.callJS("requestDismissKeyguardResult", "true ")
    }

    /**
     * Answers "false" when there is no host activity. With more than one installed package
     * visible, the answer is "true" and "read_app_list_allowed" is set once, which
     * isAllowedReadAppList then uses. One package or fewer leaves the flag unchanged.
     */
    @JavascriptInterface
    fun requestReadAppList(cbJsMethod: String) {
        val activity = fragment.getHostActivity()
        val packageManager = activity?.packageManager
        val installedPackages = packageManager?.getInstalledPackages(0)
        if (installedPackages == null) {
            jsApi.callJS(cbJsMethod, "false")
            Logger.log.d(TAG, "requestReadAppList context is null")
            return
        }
        val existApps = installedPackages.size > 1
        Logger.log.d(TAG, "requestReadAppList result=$existApps, packages size ${installedPackages.size}")
        if (existApps && !PreferenceUtil.getBoolean("read_app_list_allowed", false)) {
            PreferenceUtil.putBoolean("read_app_list_allowed", true)
        }
        jsApi.callJS(cbJsMethod, existApps.toString())
    }

    /**
     * Runs restartDownloadAllTask on the Default dispatcher of this object's scope, so destroy
     * cancels it if it is still running.
     */
    @JavascriptInterface
    fun restartDownloadAll() {
        launch(Dispatchers.Default) {
            restartDownloadAllTask()
        }
    }

    @JavascriptInterface
    fun saveChangeRoleData(data: String, index: Int) {
        SpUtils.setChangeRole(data)
        SpUtils.setChangeRoleIndex(index)
    }

    /**
     * An empty info is logged and ignored. Otherwise the task runs on the initializer scope, which
     * destroy does not cancel.
     */
    @JavascriptInterface
    fun saveOrUpdateRoleNames(info: String) {
        if (TextUtils.isEmpty(info)) {
            Logger.log.e(TAG, "saveOrUpdateRoleNames: name info is empty")
            return
        }
        Logger.log.i(TAG, "saveOrUpdateRoleNames $info")
        ContextUtil.getInitializer().getScope().launch {
            saveOrUpdateRoleNamesTask(info)
        }
    }

    @JavascriptInterface
    fun saveResInfo(json: String) {
        Logger.log.i(TAG, "saveResInfo: ${StringUtil.abbreviate(json)}")
        // 刷新资源信息
        getWallpaperApi().saveVideoInfo(json)
    }

    /**
     * The trial starts only while a host activity exists; otherwise the call is just logged.
     */
    @JavascriptInterface
    fun saveTrialInfo(json: String) {
        Logger.log.i(TAG, "trial:saveTrialInfo: $json")
        val act = fragment.getHostActivity()
        if (act != null) {
            saveTrialInfoAndStartTimer(json)
        } else {
            Logger.log.w(TAG, "saveTrialInfo: no act ??")
        }
    }

    /**
     * Stores the value under whatever key name the page passes; no check is made against known
     * switches.
     */
    @JavascriptInterface
    fun setPhoneDataSwitch(switchName: String, isOpen: Boolean) {
        SpUtils.putBoolean(switchName, isOpen)
        Logger.log.i(TAG, "setPresentSwitch--switchName : $switchName , isOpen : $isOpen")
    }

    /**
     * The preference is written synchronously before the push-service update runs on the
     * initializer scope, so getPushNotificationStatus shows the new value straight away.
     */
    @JavascriptInterface
    fun setPushNotificationStatus(status: Boolean) {
        Logger.log.d(TAG, "h5 call setPushNotificationStatus status = $status")
        val context = ContextUtil.getContext()
        val pushService = PushService.get()
        SpUtils.setPushEnabledStatus(status)
        ContextUtil.getInitializer().getScope().launch {
            setPushNotificationStatusTask(status, pushService, context)
        }
    }

    @JavascriptInterface
    fun setSenseValueByH5(senseValue: Int) {
        Logger.log.e(TAG, "setSenseValueByH5 senseValue :$senseValue")
    }

    /**
     * Turning the switch on also clears the hide deadline that getLeHuaLockedSwitch checks.
     */
    @JavascriptInterface
    fun setShowWhenLocked(isOpen: Boolean) {
        Logger.log.i(TAG, "setShowWhenLocked --------- :$isOpen")
        SpUtils.setShowWhenLocked(isOpen)
        if (isOpen) {
            // 将隐藏乐划锁屏提示的时间恢复为0（true为不隐藏）
            SpUtils.setHideLeHuaCodTime(0)
        }
    }

    /**
     * The raw param goes to the manager, and its answer is passed unchanged to the JS function
     * named by callback.
     */
    @JavascriptInterface
    fun setSilentDownload(param: String, callback: String) {
        Logger.log.i(TAG, "setSilentDownload() called with: param = $param, callback = $callback")
        AppContainer.get().commonResManager()
                .setSilentDownloadState(param) { jsApi.callJS(callback, it) }
    }

    @JavascriptInterface
    fun settingEvent(i: Int) {
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = "ini_setting_event"
        eventActionBean.eventData = SettingEventType.USE
        SendEventHelper.sendEventBus(eventActionBean)
    }

    @JavascriptInterface
    fun showForbiddenPhoneDialog() {
        Log.e(TAG, "showForbiddenPhoneDialog api: deprecated.")
    }

    /**
     * Replaces all four ad callbacks on every call and stores null for blank names, so a callback
     * the page leaves out clears the earlier one. adId and scene are optional, and the timeout
     * defaults to 3000 ms. As with the pre-request, nothing is shown without a NewBathMosActivity
     * host and a video ad service.
     */
    @JavascriptInterface
    fun showInterstitialAd(param: String) {
        try {
            val json = JSONObject(param)
            val onAdFinishCb = json.optString("onAdFinishCb", "")
            adFinishCallback = if (onAdFinishCb.isNotNullOrBlank()) onAdFinishCb else null
            val onAdClickCb = json.optString("onAdClickCb", "")
            adClickCallback = if (onAdClickCb.isNotNullOrBlank()) onAdClickCb else null
            val onAdShowCb = json.optString("onAdShowCb", "")
            adShowCallback = if (onAdShowCb.isNotNullOrBlank()) onAdShowCb else null
            val onAdResultCb = json.optString("onAdResultCb", "")
            adResultCallback = if (onAdResultCb.isNotNullOrBlank()) onAdResultCb else null
            val adsId = json.optString("adId", "")
            val scene = json.optString("scene", "default")
            val adTimeOutMillisecond = json.optLong("adTimeOutMillisecond", 3000)
            val activity = fragment.getHostActivity() as NewBathMosActivity?
            if (activity != null) {
                val videoAdService = VideoAdService.INSTANCE.service
                if (videoAdService != null) {
                    Logger.log.i(TAG, "h5 call showInterstitialAd() param：$param")
                    scope.launch {
                        showInterstitialAdTask(videoAdService, activity, scene, adsId, adTimeOutMillisecond)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log.e(TAG, "h5 call showInterstitialAd error: ", e)
        }
    }

    @JavascriptInterface
    fun showStreamAd(index: Int, top: Int) {
        (fragment as BathMosMainFragment).updateStreamAdPosition(index, top)
    }

    @JavascriptInterface
    fun showToast(msg: String) {
        ToastUtil.show(ContextUtil.getContext(), msg, Toast.LENGTH_LONG)
    }

    /**
     * Stores both callback names exactly as given, empty strings included. It flags the host
     * activity when there is one, then shows the ad in scope whenever a video ad service exists,
     * even without a host.
     */
    @JavascriptInterface
    fun showVideoAd(adsId: String?, onAdFinishCb: String, onAdClickCb: String) {
        adFinishCallback = onAdFinishCb
        adClickCallback = onAdClickCb

        Logger.log.i(TAG, "showVideoAd() called with: adsId = $adsId, onAdFinishCb = $onAdFinishCb, onAdClickCb = $onAdClickCb")
        val activity = fragment.getHostActivity() as NewBathMosActivity?
        if (activity != null) {
            Logger.log.d(TAG, "showVideoAd: pausedBySelfStartOtherActivity")
            activity.setPausedBySelfStartOtherActivity(true)
        }
        val videoAdService = VideoAdService.INSTANCE.service
        if (videoAdService != null) {
            Logger.log.i(TAG, "showVideoAd: Mengbao $adsId")
            scope.launch {
                videoAdService.showVideoAdSetUserId(adsId)
            }
        }
    }

    /**
     * Sets only the finish and close callbacks and leaves adClickCallback as earlier calls set it.
     * Bad JSON is logged, and no ad is shown.
     */
    @JavascriptInterface
    fun showVideoAd(param: String) {
        try {
            val json = JSONObject(param)
            val adsId = json.optString("adsId")
            val onAdFinishCb = json.optString("onAdFinishCb")
            adFinishCallback = if (onAdFinishCb.isNotNullOrBlank()) onAdFinishCb else null
            val onAdCloseCb = json.optString("onAdCloseCb")
            adCloseCallback = if (onAdCloseCb.isNotNullOrBlank()) onAdCloseCb else null
            Logger.log.i(TAG, "showVideoAd() called with: param = $param")
            val activity = fragment.getHostActivity() as NewBathMosActivity?
            if (activity != null) {
                Logger.log.d(TAG, "showVideoAd: pausedBySelfStartOtherActivity")
                activity.setPausedBySelfStartOtherActivity(true)
            }
            val videoAdService = VideoAdService.INSTANCE.service
            if (videoAdService != null) {
                Logger.log.i(TAG, "showVideoAd: Mengbao $adsId")
                scope.launch {
                    videoAdService.showVideoAdJsonSetUserId(adsId)
                }
            }
        } catch (e: Exception) {
            Logger.log.e(TAG, "h5 call showVideoAd error: ", e)
        }
    }

    /**
     * Runs on the initializer scope, so the update continues even after destroy.
     */
    @JavascriptInterface
    fun updateDailyRoleChangeInfo(info: String) {
        ContextUtil.getInitializer().getScope().launch {
            updateDailyRoleChangeInfoTask(info)
        }
    }

    /**
     * The permission and picker flow needs the main thread, so it is posted there.
     */
    @JavascriptInterface
    fun uploadImg(cbJsMethod: String) {
        Logger.log.i(TAG, "uploadImg $cbJsMethod")
        AndroidSchedulers.mainThread().scheduleDirect {
            uploadImgWithPermission(this)
        }
    }

    /**
     * Flushes the log before uploading so recent lines are included. When the raw string does not
     * contain "uploadType" anywhere, it is parsed as JSON and uploadType 1 is added; for example
     * {"a":1} becomes {"a":1,"uploadType":1}.
     */
    @JavascriptInterface
    fun uploadLog(param: String) {
        if (TextUtils.isEmpty(param)) {
            Logger.log.e(TAG, "uploadLog传参为空")
            return
        }

        Logger.log.i(TAG, "uploadLog param : $param")
        Logger.log.flush()

        @Suppress("NAME_SHADOWING")
        var param = param
        if (!param.contains("uploadType")) {
            val json = JSONObject(param)
            json.put("uploadType", 1)
            param = json.toString()
        }
        LogUploader.uploadFile(param)
    }

    /**
     * Any data that contains the text "isTryBack" restores the previous role and skips everything
     * else, cbJsMethod included. Otherwise the settings are applied, and if the splash ad config
     * is not loaded yet, the host activity is asked to refresh the global config.
     */
    @JavascriptInterface
    fun useFunction(cbJsMethod: String, data: String) {
        Logger.log.i(TAG, "useFunction  $data")

        if (data.contains("isTryBack")) {
            Logger.log.i(TAG, "useFunction: trial: restoreRole")
            // 恢复角色
            app.getRoleChangeMgr().restoreRole()
            return
        }

        applyFunctionSettings(cbJsMethod, data)
        // 加载广告配置 如果配置未加载，则加载配置
        if (!SplashAdManager.isConfigLoaded()) {
            Logger.log.d(TAG, "useFunction: mengbao 加载广告配置。")
            val activity = fragment.getHostActivity() as NewBathMosActivity?
            activity?.updateBathmosGlobalConfig()
        }
    }

    /**
     * Runs synchronously on the bridge thread and returns the adapter's response string unchanged.
     */
    @JavascriptInterface
    fun userDataAction(param: String): String {
        Logger.log.i(TAG, "userDataAction() called with: param = $param")
        val response = UserDataH5Adapter().execute(param)
        Logger.log.i(TAG, "userDataAction() call result = $response")
        return response
    }

    /**
     * type selects the setter: "string", "long", "int", "float" or "remove", which ignores value.
     * Parse failures, such as "abc" with "int", are caught and logged, and an unknown type writes
     * nothing.
     */
    @JavascriptInterface
    fun writePreference(key: String, value: String, type: String) {
        try {
            when (type) {
                "string" -> {
                    PreferenceUtil.putString(key, value)
                }
                "long" -> {
                    PreferenceUtil.putLong(key, java.lang.Long.parseLong(value))
                }
                "int" -> {
                    PreferenceUtil.putInt(key, Integer.parseInt(value))
                }
                "float" -> {
                    PreferenceUtil.putFloat(key, java.lang.Float.parseFloat(value))
                }
                "remove" -> {
                    PreferenceUtil.remove(key)
                }
                else -> {
                    Logger.log.e(TAG, "writePreference no type named $type, key=$key, val=$value")
                }
            }
        } catch (e: Exception) {
            Logger.log.e(TAG, "writePreference failed, key=$key, value=$value, type=$type", e)
        }
    }

    @JavascriptInterface
    fun addShortcut(param: String) {
    }

    @JavascriptInterface
    fun downloadAppByPkg(param: String): String {
        return "downloadAppByPkg error: unsupported api"
    }

    @JavascriptInterface
    fun downloadAppStore(param: String): Boolean {
        return false
    }

    @JavascriptInterface
    fun hasShortcut(id: String): Boolean {
        return false
    }

    @JavascriptInterface
    fun isInstalledIpspace(): Boolean {
        return true
    }

    @JavascriptInterface
    fun isUseColorEngine(): Boolean {
        return false
    }

    @JavascriptInterface
    fun testUpdateCheck(cbJs: String) {
    }

    @JavascriptInterface
    fun testUpdateDownload(cbJs: String) {
    }

    @JavascriptInterface
    fun trackCheck(key: String): Boolean {
        return true
    }

    companion object {
        private const val TAG = "webinterface"
    }
}
