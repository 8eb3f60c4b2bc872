/*
 * Puts one ad SDK behind IMengbaoAdProvider. Rewarded video is handed to MengbaoSdkManager, while
 * feed (native express) ads and splash ads are loaded directly through LorveviaAdSDK's load
 * manager. Each show call returns a MutableStateFlow<AdResult> that starts at Loading. SDK
 * callbacks then emit into it from coroutines on MainScope, which is also where container views
 * are changed. Feed ads are kept in a SparseArray keyed by position so later callbacks and
 * destroyShowingAd can reach them, and the splash ad and its timeout job live in fields. init must
 * run before the show methods that read context, and initAdSdks before anything that uses
 * sdkManager.
 */
package com.misadex.ipspace.ad.mengbao.model

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.valueIterator
import com.lorvevia.union.ad.sdk.LorveviaAdParam
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener
import com.lorvevia.union.ad.sdk.splash.LorveviaSplashAd
import com.lorvevia.union.ad.sdk.splash.SplashAdListener
import com.wx.desktop.api.app.ISupportProvider
import com.wx.desktop.api.videoad.IMengbaoAdProvider
import com.wx.desktop.core.exception.AppInternalErr
import com.wx.desktop.core.exception.ThirdSdkErr
import java.util.UUID
import java.util.concurrent.CancellationException
import app.util.DisplayUtil
import ad.AdResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import logging.AppLogger
import util.EventTracker
import app.datastore.PreferenceUtil

class MengbaoAdProvider : IMengbaoAdProvider {
    companion object {
        private const val TAG = "Mengbao:AdProvider"
    }

    /**
     * Main-dispatcher scope: SDK callbacks launch here to touch views and emit into the result
     * flows.
     */
    private val scope = MainScope()
    /**
     * Set only by init; showStreamAd2 and showAd read it for the screen size, so calling them
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Null until initAdSdks runs; being non-null also makes later initAdSdks calls return early.
     * Splash callbacks dereference it with !!, so initAdSdks must have run before showAd's
     * callbacks fire.
     */
    private var sdkManager: MengbaoSdkManager? = null

    /**
     * Latest splash ad handed over by onADLoaded; it is shared by all showAd calls and destroyed
     * by the timeout job, onAdClose and destroyShowingAd.
     */
    private var splashAd: LorveviaSplashAd? = null
    /**
     * Timeout coroutine of the most recent showAd call; a new call overwrites the reference.
     */
    private var splashJob: Job? = null

    /**
     * Feed ads keyed by the caller's position, at most one per position.
     */
    val nativeExpressAds = SparseArray<LorveviaNativeExpressAd>()

    /**
     * Only stores the context; no SDK setup happens here.
     */
    override fun init(context: Context) {
        this.context = context
    }

    /**
     * Runs once: a second call returns at once, so its isDebug and appName are ignored.
     */
    override fun initAdSdks(app: Application, isDebug: Boolean, appName: String) {
        if (sdkManager != null) {
            return
        }
        AppLogger.logger.d(TAG, "initAdSdks: ")
        val config = MengbaoSdkConfig()
        sdkManager = MengbaoSdkManager(app, config, isDebug, appName)
    }

    /**
     * Without an initialized manager the request is only logged and dropped; no result reaches the
     * caller.
     */
    override fun loadVideoAd(source: String?) {
        AppLogger.logger.i(TAG, "startLoadingVideoAdActivity: process")
        val sdkManager = this.sdkManager
        if (sdkManager == null) {
            AppLogger.logger.e(TAG, "showVideoAd: mengbao sdk manager not init.")
            return
        }
        sdkManager.startLoadingVideoAdActivity(source)
    }

    /**
     * The returned flow already holds an Error when the manager is missing, so a collector sees
     * the failure at once instead of waiting on Loading.
     */
    override fun showVideoAd(activity: Activity, source: String?): MutableStateFlow<AdResult> {
        val sdkManager = this.sdkManager
        if (sdkManager == null) {
            AppLogger.logger.e(TAG, "showVideoAd: mengbao sdk manager not init.")
            return MutableStateFlow<AdResult>(AdResult.Error(AppInternalErr("mengbao sdk manager not init.")))
        }
        return sdkManager.showVideoAd(activity, source)
    }

    /**
     * Requests one feed ad sized screen width by 420. The flow goes Loading, then Success, then
     * Shown or Clicked, or Error on failure. Being a StateFlow, it keeps only the latest value, so
     * a slow collector can miss Success.
     */
    override fun showStreamAd2(position: Int, activity: Activity, adContainer: FrameLayout): MutableStateFlow<AdResult> {
        AppLogger.logger.i(TAG, "showStreamAd() called with: position = $position, adContainer = $adContainer")
        val screenWidth = DisplayUtil.getScreenWidth(context)
        val flow = MutableStateFlow<AdResult>(AdResult.Loading)
        val params = LorveviaAdParam.Builder()
            .setScene("default")
            .setContext(activity)
            .setAdCount(1)
            .setWidth(screenWidth)
            .setHeight(420)
            .build()
        // Records the ad this call stored, so onError can tell its own entry from one placed at
        // the same position by another load.
        var loadedAd: LorveviaNativeExpressAd? = null
        LorveviaAdSDK.getLoadManager().loadNativeExpressAd(params, object : NativeExpressAdListener {
            /**
             * 信息流广告加载成功的回调
             * @param nativeExpressAdList 广告数据列表
             */
            override fun onNativeExpressAdLoad(
                nativeExpressAdList: List<LorveviaNativeExpressAd>?
            ) {
                AppLogger.logger.i(TAG, "loadNativeExpressAd onAdLoad() list = $nativeExpressAdList")
                // A null or empty list counts as a failure and yields error 90002 instead of
                // Success.
                if (!nativeExpressAdList.isNullOrEmpty()) {
                    // Rendering starts on the main thread; its outcome comes back through
                    // onRenderSuccess or onRenderFail.
                    scope.launch {
                        val nativeExpressAd = nativeExpressAdList[0]
                        nativeExpressAd.render()
                        // Keyed by position so that onError, onRenderFail and destroyShowingAd can
                        // find the ad. A later load at the same position destroys and replaces the entry.
                        nativeExpressAds[position]?.takeIf { it !== nativeExpressAd }?.destroy()
                        loadedAd = nativeExpressAd
                        nativeExpressAds.put(position, nativeExpressAd)
                        flow.emit(AdResult.Success(nativeExpressAd))
                    }
                } else {
                    AppLogger.logger.w(TAG, "loadNativeExpressAd onAdLoad: ad list is null or empty")
                    scope.launch {
                        flow.emit(AdResult.Error(ThirdSdkErr(90002, "广告加载完成但列表为空")))
                    }
                }
            }

            /**
             * 信息流广告加载失败的回调
             * @param errorCode 加载失败错误码
             * @param errorMsg 加载失败错误信息
             */
            override fun onError(errorCode: Int, errorMsg: String) {
                AppLogger.logger.e(TAG, "loadNativeExpressAd onError() errorCode = $errorCode, errorMsg = $errorMsg")
                // The error is emitted first; cleanup of the map entry follows.
                scope.launch {
                    flow.emit(AdResult.Error(ThirdSdkErr(errorCode, errorMsg)))
                }
                try {
                    // Only the ad from this load is destroyed; an ad from an earlier load at
                    // this position is kept.
                    val nativeExpressAd = nativeExpressAds[position]?.takeIf { it === loadedAd }
                    nativeExpressAd?.destroy()
                    // The entry is removed only when it belonged to this load. If loadedAd is
                    // still null because the success coroutine has not run yet, nothing matches
                    // and nothing is destroyed.
                    if (nativeExpressAd != null) nativeExpressAds.remove(position)
                } catch (th: Throwable) {
                    AppLogger.logger.e(TAG, "onRenderFail: ", th)
                }
            }

            /**
             * 信息流广告渲染成功的回调
             * @param nativeExpressAd 渲染成功的广告
             */
            override fun onRenderSuccess(nativeExpressAd: LorveviaNativeExpressAd) {
                AppLogger.logger.d(TAG, "onRenderSuccess() called with: nativeExpressAd = $nativeExpressAd")
                val adView = nativeExpressAd.nativeExpressView
                // Clearing first keeps exactly one ad view in the container, replacing any earlier
                // one.
                adContainer.removeAllViews()
                adContainer.addView(adView)
            }

            /**
             * 信息流广告渲染失败的回调
             * @param nativeExpressAd 渲染失败的广告
             */
            override fun onRenderFail(nativeExpressAd: LorveviaNativeExpressAd?) {
                AppLogger.logger.w(TAG, "loadNativeExpressAd onRenderFail() called with: nativeExpressAd = $nativeExpressAd")
                scope.launch {
                    flow.emit(AdResult.Error(ThirdSdkErr(90012, "广告显示失败")))
                }
                try {
                    // Unlike onError, this destroys whatever ad is at the position without
                    // comparing it to loadedAd, and it leaves the entry in the map.
                    val nativeExpressAd = nativeExpressAds[position]
                    nativeExpressAd?.destroy()
                } catch (th: Throwable) {
                    AppLogger.logger.e(TAG, "onRenderFail: ", th)
                }
            }

            /**
             * 信息流广告点击的回调
             * @param nativeExpressAd 点击的广告
             */
            override fun onAdClicked(nativeExpressAd: LorveviaNativeExpressAd?) {
                AppLogger.logger.i(TAG, "loadNativeExpressAd onAdClicked() called with: nativeExpressAd = $nativeExpressAd")
                // The click is reported to EventTracker before Clicked is emitted.
                EventTracker.sendEvent("EVENT_SELF_OPEN_PAGE", "click express ad")
                scope.launch {
                    flow.emit(AdResult.Clicked)
                }
            }

            /**
             * 信息流广告展示的回调
             * @param nativeExpressAd 展示的广告
             */
            override fun onAdShow(nativeExpressAd: LorveviaNativeExpressAd?) {
                AppLogger.logger.i(TAG, "loadNativeExpressAd onAdShow() called with: nativeExpressAd = $nativeExpressAd")
                scope.launch {
                    flow.emit(AdResult.Shown)
                }
            }

        })

        return flow
    }

    /**
     * Builds a fresh map per call, so callers can add keys without affecting one another. adType 1
     * maps to Appopen_ad/appon and any other value to Interstitial_Ad/taskon; posId is always 1.
     * Example: ("home", 2) gives {source=home, ad_type=Interstitial_Ad, ad_pos=taskon, posId=1}.
     */
    private fun getEventParams(source: String, adType: Int): MutableMap<String, Any> {
        return mutableMapOf(
            "source" to source,
            "ad_type" to if (adType == 1) "Appopen_ad" else "Interstitial_Ad",
            "ad_pos" to if (adType == 1) "appon" else "taskon",
            "posId" to 1,
        )
    }

    /**
     * Shows a full-screen, muted splash ad in adContainer. type 1 and type 2 pick separate counter
     * keys in onAdShow. The flow goes Loading, Visible, Closed on success, and Closed alone on
     * timeout or an empty ad. On failure it gets Error then Closed.
     */
    override fun showAd(type: Int, activity: Activity, adContainer: ViewGroup, source: String): MutableStateFlow<AdResult> {
        val screenWidth = DisplayUtil.getScreenWidth(context)
        val screenHeight = DisplayUtil.getScreenHeight(context)
        val splashAdFlow = MutableStateFlow<AdResult>(AdResult.Loading)

        //初始化广告加载参数信息
        val params = LorveviaAdParam.Builder()
            .setVolumeOn(false)
            .setContext(activity)
            .setWidth(screenWidth)
            .setHeight(screenHeight)
            .build()
        val loadManager = LorveviaAdSDK.getLoadManager()

        // Start time compared in onADLoaded against the same 3000 ms limit the timeout job uses.
        val startTs = System.currentTimeMillis()
        // Shared by all callbacks of this request, but set only in onADLoaded; the timeout job
        // itself never sets it.
        var isTimeout = false
        // Ensures the click-driven Appopen_status report is sent at most once per showAd call.
        var hasAdReported = false
        // Once a click was seen, onAdClose skips its "skip" report.
        var clickReported = false
        // Request id tying the log lines and tracking events of one showAd call together.
        val rid = UUID.randomUUID().toString()
        AppLogger.logger.d(TAG, "showSplashAd: requestId=$rid")
        // 3秒内未加载到开屏广告则按超时处理
        splashJob = scope.launch {
            // Cancellation throws out of delay; catching it ends the coroutine quietly without
            // running the timeout path.
            try {
                delay(3000)
            } catch (th: Throwable) {
                return@launch
            }
            // Any exception during the timeout handling is swallowed.
            try {
                AppLogger.logger.w(TAG, "onADLoaded: requestId=$rid timeout 开屏广告加载超时timeout, destroy.")
                adContainer.visibility = View.GONE
                splashAdFlow.emit(AdResult.Closed)
                splashAd?.onDestroy()
                val eventParams = getEventParams(source, type)
                eventParams["requestId"] = rid
                eventParams["type"] = "view"
                eventParams["result"] = "AD_timeout"
                sdkManager!!.getTracker().trackEvent(
                    "adv_result",
                    "广告请求结果",
                    eventParams
                )
            } catch (th: Throwable) {
            }
        }
        // 显示开屏广告
        adContainer.visibility = View.VISIBLE
        loadManager.loadSplashAd(params, adContainer, object : SplashAdListener {
            override fun onADLoaded(ad: LorveviaSplashAd?) {
                // Example: a load after 3200 ms sets isTimeout and only hides the container, with
                // no Visible and no stored ad. A load after 2500 ms goes on normally.
                val realTimeCostTs = System.currentTimeMillis() - startTs
                isTimeout = realTimeCostTs > 3_000
                // Cancelling has no effect if the timeout job has already run.
                splashJob?.cancel(CancellationException("load ad time out"))
                AppLogger.logger.d(TAG, "onADLoaded: requestId=$rid timeCost=$realTimeCostTs, $ad")
                if (isTimeout) {
                    scope.launch { adContainer.visibility = View.GONE }
                    return
                }
                // A null ad is tracked as AD_empty and ends the flow with Closed.
                if (ad == null) {
                    AppLogger.logger.e(TAG, "onADLoaded: 开屏广告为空")
                    val eventParams = getEventParams(source, type)
                    eventParams["requestId"] = rid
                    eventParams["result"] = "AD_empty"
                    sdkManager!!.getTracker().trackEvent(
                        "adv_result",
                        "广告请求结果",
                        eventParams
                    )
                    scope.launch {
                        adContainer.visibility = View.GONE
                        splashAdFlow.emit(AdResult.Closed)
                    }
                    return
                }
                // Stored so onAdClose, the timeout job and destroyShowingAd can destroy it.
                splashAd = ad
                scope.launch {
                    AppLogger.logger.d(TAG, "onADLoaded: visible: requestId=$rid")
                    splashAdFlow.emit(AdResult.Visible)
                }
                val eventParams = getEventParams(source, type).apply {
                    put("requestId", rid)
                    put("type", "view")
                    put("result", "success")
                }
                //开屏广告请求结果
                sdkManager!!.getTracker().trackEvent(
                    "adv_result",
                    "广告请求结果",
                    eventParams
                )

            }

            override fun onAdClose() {
                AppLogger.logger.i(TAG, "onAdClose() called")
                // After a timeout, the container and flow are left alone; only the destroy below
                // runs.
                if (!isTimeout) {
                    scope.launch {
                        adContainer.removeAllViews()
                        adContainer.visibility = View.GONE
                        splashAdFlow.emit(AdResult.Closed)
                    }
                    // A close with no click before it is reported as a skip.
                    if (!clickReported) {
                        val eventParams = getEventParams(source, type)
                        eventParams["type"] = "click"
                        eventParams["result_id"] = "skip"
                        eventParams["is_get"] = 1
                        sdkManager!!.getTracker().trackEvent(
                            "Appopen_status",
                            "开屏广告结果",
                            eventParams
                        )
                    }
                }

                // Runs in every case, timed out or not, so the ad is always released on close.
                splashAd?.onDestroy()
                splashAd = null
            }

            override fun onAdFailed(errorCode: Int, errorMsg: String) {
                AppLogger.logger.e(TAG, "onAdFailed() 开屏广告加载失败 requestId=$rid, errorCode = $errorCode, errorMsg = $errorMsg")
                // Stops the timeout job, then tracks the failure with the error code as result_id
                // and is_get 0.
                splashJob?.cancel()
                val eventParams = getEventParams(source, type)
                eventParams["type"] = "view"
                eventParams["result_id"] = errorCode.toString()
                eventParams["is_get"] = 0
                sdkManager!!.getTracker().trackEvent(
                    "Appopen_status",
                    "开屏广告结果",
                    eventParams
                )
                if (isTimeout) {
                    scope.launch { adContainer.visibility = View.GONE }
                    return
                }
                // Error and Closed are emitted back to back; a StateFlow collector that is slower
                // may only see Closed.
                scope.launch {
                    adContainer.visibility = View.GONE
                    adContainer.removeAllViews()
                    splashAdFlow.emit(AdResult.Error(ThirdSdkErr(errorCode, errorMsg)))
                    splashAdFlow.emit(AdResult.Closed)
                }
            }

            override fun onAdClick() {
                AppLogger.logger.i(TAG, "onAdClick() called")
                // Set even after a timeout, which still suppresses the skip report in onAdClose.
                clickReported = true
                if (!isTimeout) {
                    EventTracker.sendEvent("EVENT_SELF_OPEN_PAGE", "click splash ad")
                    val eventParams = getEventParams(source, type)
                    eventParams["type"] = "click"
                    eventParams["result_id"] = "success"
                    eventParams["is_get"] = 1
                    sdkManager!!.getTracker().trackEvent(
                        "ad_click",
                        "广告点击",
                        eventParams
                    )
                    // hasAdReported is set only here, so repeated clicks send this report once.
                    if (!hasAdReported) {
                        hasAdReported = true
                        sdkManager!!.getTracker().trackEvent(
                            "Appopen_status",
                            "开屏广告结果",
                            eventParams
                        )
                    }
                }
            }

            // Not gated by isTimeout. It tracks the view, then writes per-account show counters
            // and timestamps to preferences.
            override fun onAdShow() {
                AppLogger.logger.i(TAG, "onAdShow() called requestId=$rid")
                val eventParams = getEventParams(source, type)
                eventParams["type"] = "view"
                eventParams["is_get"] = 0
                EventTracker.sendEvent("EVENT_SELF_OPEN_PAGE", "show splash ad")
                sdkManager!!.getTracker().trackEvent(
                    "ad_view",
                    "广告曝光",
                    eventParams
                )
                // A missing account id becomes 0, so its keys end in 0.
                val accountId = ISupportProvider.FACTORY.resolve().getAccountId() ?: 0L
                AppLogger.logger.i(TAG, "onAdShow() update ts type=$type, accountId=$accountId")
                //通用字段
                val nowSec = System.currentTimeMillis() / 1000

                // type 2 updates the resume counters, type 1 the launch counters, and any other
                // type only the global timestamp. Example: accountId 42, type 2 and a stored count
                // of 3 store 4 under SPLASH_AD_RESUME_DAY_COUNT42.
                if (type == 2) {
                    //回前台广告
                    val dcKey = "SPLASH_AD_RESUME_DAY_COUNT$accountId"
                    val ckKey = "SPLASH_AD_RESUME_CD_TS$accountId"

                    var dc = PreferenceUtil.getInt(dcKey, 0)
                    // The increment happens inside the log template, so removing this log line
                    // would stop the count from growing.
                    AppLogger.logger.d(TAG, "onAdShow: 更新返回Ad次数： ${++dc}")
                    PreferenceUtil.putInt(dcKey, dc)
                    // 更新返回 cd ts
                    PreferenceUtil.putLong(ckKey, nowSec)
                } else if (type == 1) {
                    //启动广告
                    val kDc = "SPLASH_AD_LAUNCH_DAY_COUNT$accountId"
                    val kCD = "SPLASH_AD_LAUNCH_CD_TS$accountId"

                    var dc = PreferenceUtil.getInt(kDc, 0)
                    // Same as above: the ++dc in the log message is the only place the count is
                    // incremented.
                    AppLogger.logger.d(TAG, "onAdShow: 更新启动Ad次数： ${++dc}")
                    PreferenceUtil.putInt(kDc, dc)
                    // 更新启动 cd ts
                    PreferenceUtil.putLong(kCD, nowSec)
                }

                // Written for every type, after the type-specific keys.
                PreferenceUtil.putLong("SPLASH_AD_GLOBAL_CD_TS$accountId", nowSec)
                AppLogger.logger.d(TAG, "onAdShow: [SPLASH_AD_GLOBAL_CD_TS$accountId], $nowSec")
            }
        })
        return splashAdFlow
    }

    /**
     * If one feed ad's destroy throws, the rest of that loop is skipped. The splash ad has its own
     * try, so a feed failure does not stop it from being destroyed.
     */
    override fun destroyShowingAd() {
        try {
            nativeExpressAds.valueIterator().forEach {
                it.destroy()
            }
        } catch (th: Throwable) {
            AppLogger.logger.e(TAG, "destroyShowingAd: nativeExpressAds", th)
        }
        // Outside the try, so the map is emptied even when a destroy failed.
        nativeExpressAds.clear()
        try {
            splashAd?.onDestroy()
        } catch (th: Throwable) {
            AppLogger.logger.e(TAG, "destroyShowingAd: splashAd ", th)
        }
    }
}
