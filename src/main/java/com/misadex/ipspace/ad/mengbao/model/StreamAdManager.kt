/*
 * Loads one native express ad per call through the Lorvevia load manager. It caches the ad by list
 * position and reports its life cycle as AdLoadState values on a state flow created for that call.
 * The flow starts at Idle, and the SDK callbacks move it on: Pending when the ad shows, Skipped on
 * a click, Loaded once the ad is cached and rendered, and Error on a load failure, an empty list
 * or a render failure. A successful render puts the ad view into the caller's container. The error
 * and render-fail paths destroy the ad, and drop it from the cache only if that slot still holds
 * it.
 */
package com.misadex.ipspace.ad.mengbao.model

import ad.load.AdLoadState
import android.app.Activity
import android.util.SparseArray
import android.widget.FrameLayout
import app.datastore.SendEventHelper
import app.util.DisplayUtil
import com.lorvevia.union.ad.sdk.LorveviaAdParam
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.LorveviaLoadManager
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener
import com.wx.desktop.core.exception.ThirdSdkErr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger3

/**
 * 信息流广告管理器
 *
 * 提供信息流广告的加载、渲染、销毁功能
 *
 * @constructor Create StreamAdManager
 */
class StreamAdManager() {
    /**
     * Main-dispatcher scope. Every callback emits state through it, and the load callback also
     * caches and renders the ad in it.
     */
    private val scope: CoroutineScope = MainScope()

    private var loadManager: LorveviaLoadManager = LorveviaAdSDK.getLoadManager()

    /**
     * Ads are keyed by the position passed to showStreamAd. A later load for the same position
     * overwrites the entry, and the callbacks compare by identity so an older load cannot evict a
     * newer ad.
     */
    private val expressAds: SparseArray<LorveviaNativeExpressAd> = SparseArray()


    /**
     * Returns the live cache itself, not a copy, so any change a caller makes is seen by the
     * callbacks.
     */
    fun getExpressAds(): SparseArray<LorveviaNativeExpressAd> {
        return expressAds
    }


    /**
     * The position keys the cache, the activity supplies both the SDK context and the screen
     * width, and adContainer receives the rendered view. Each call returns its own flow, which
     * only this call's listener updates.
     */
    fun showStreamAd(
        position: Int,
        activity: Activity,
        adContainer: FrameLayout
    ): MutableStateFlow<AdLoadState> {
        Logger3.i("Mengbao:StreamAdManager", "showStreamAd() called with: position = $position, adContainer = $adContainer")
        // 广告宽度
        val adWidth = DisplayUtil.getScreenWidth(activity)
        // A StateFlow keeps only its latest value, so a slow collector can miss intermediate
        // states, for example seeing Pending without the Loaded before it.
        val streamAdFlow = MutableStateFlow<AdLoadState>(AdLoadState.Idle)
        // Stays null until a non-empty list arrives. onError and onRenderFail read it to find the
        // ad this request owns.
        var loadedAd: LorveviaNativeExpressAd? = null
        // 构建 LorveviaAdParam 对象
        val adParam: LorveviaAdParam = LorveviaAdParam.Builder()
            .setScene("default")
            .setContext(activity)
            .setAdCount(1)
            .setWidth(adWidth)
            .setHeight(420) // 单位px
            .build()

        // The request asks for one ad as wide as the screen and 420 px high.
        loadManager.loadNativeExpressAd(adParam, object : NativeExpressAdListener {

            // For this flow, a click is reported as Skipped, after the click event has been sent.
            override fun onAdClicked(nativeExpressAd: LorveviaNativeExpressAd?) {
                Logger3.i("Mengbao:StreamAdManager", "loadNativeExpressAd onAdClicked() called with: nativeExpressAd = $nativeExpressAd")
                SendEventHelper.sendEvent("EVENT_SELF_OPEN_PAGE", "click express ad")
                scope.launch {
                    streamAdFlow.emit(AdLoadState.Skipped)
                }
            }

            // Pending is emitted when the SDK reports the ad as shown, so it can come after
            // Loaded.
            override fun onAdShow(nativeExpressAd: LorveviaNativeExpressAd?) {
                Logger3.i("Mengbao:StreamAdManager", "loadNativeExpressAd onAdShow() called with: nativeExpressAd = $nativeExpressAd")
                scope.launch {
                    streamAdFlow.emit(AdLoadState.Pending)
                }
            }

            // When the load fails before any list arrives, loadedAd is still null, so only the
            // Error state is emitted.
            override fun onError(errorCode: Int, errorMsg: String) {
                Logger3.e("Mengbao:StreamAdManager", "loadNativeExpressAd onError() errorCode = $errorCode, errorMsg = $errorMsg")
                scope.launch {
                    streamAdFlow.emit(AdLoadState.Error(
                        ThirdSdkErr(
                            errorCode,
                            errorMsg
                        )
                    ))
                }
                try {
                    // This destroys the ad from this load, if any, and drops it from the cache.
                    // Failures thrown by destroy are logged and swallowed.
                    val ad = loadedAd
                    if (ad != null && getExpressAds()[position] === ad) getExpressAds().remove(position)
                    ad?.destroy()
                } catch (tr: Throwable) {
                    Logger3.e("Mengbao:StreamAdManager", "onRenderFail: ", tr)
                }
            }

            /**
             * 广告加载回调
             */
            override fun onNativeExpressAdLoad(list: MutableList<out LorveviaNativeExpressAd>?) {
                Logger3.i("Mengbao:StreamAdManager", "loadNativeExpressAd onAdLoad() list = $list")
                // A null or empty list is reported as Error with 90002, kept apart from render
                // failure (90012).
                if (list.isNullOrEmpty()) {
                    Logger3.w("Mengbao:StreamAdManager", "loadNativeExpressAd onAdLoad: ad list is null or empty")
                    scope.launch {
                        streamAdFlow.emit(
                            AdLoadState.Error(ThirdSdkErr(90002, "广告加载完成但列表为空"))
                        )
                    }
                } else {
                    // This runs on the main scope, so caching, render and the Loaded emit happen
                    // in that order on the main thread. Only the first ad is used, because the
                    // request asks for one.
                    scope.launch {
                        val ad = list[0]
                        // Recorded before caching and render, so a later render failure that is
                        // passed a null ad can still find and destroy this one.
                        loadedAd = ad
                        // 填充缓存
                        getExpressAds().put(position, ad)
                        ad.render()
                        // Loaded is skipped when the slot no longer holds this ad. That happens if
                        // a failure callback removed it, or if a later showStreamAd for the same
                        // position replaced it.
                        if (getExpressAds()[position] === ad) {
                            streamAdFlow.emit(AdLoadState.Loaded(ad))
                        }
                    }
                }
            }

            // 广告样式渲染失败
            override fun onRenderFail(nativeExpressAd: LorveviaNativeExpressAd?) {
                Logger3.w("Mengbao:StreamAdManager", "loadNativeExpressAd onRenderFail() called with: nativeExpressAd = $nativeExpressAd")
                scope.launch {
                    streamAdFlow.emit(
                        AdLoadState.Error(
                            ThirdSdkErr(
                                90012,
                                "广告显示失败"
                            )
                        )
                    )
                }
                try {
                    // Prefers the ad the SDK passes in and falls back to this load's ad when that
                    // is null. The cache entry is removed only when it is that very object.
                    val ad = nativeExpressAd ?: loadedAd
                    if (ad != null && getExpressAds()[position] === ad) getExpressAds().remove(position)
                    ad?.destroy()
                } catch (tr: Throwable) {
                    Logger3.e("Mengbao:StreamAdManager", "onRenderFail: ", tr)
                }
            }

            // 广告样式渲染成功
            override fun onRenderSuccess(nativeExpressAd: LorveviaNativeExpressAd) {
                Logger3.d("Mengbao:StreamAdManager", "onRenderSuccess() called with: nativeExpressAd = $nativeExpressAd")
                val adView = nativeExpressAd.nativeExpressView
                // 先移除掉旧的广告View
                adContainer.removeAllViews()
                // Because the container was cleared first, it holds only the latest rendered view.
                // No state is emitted here; Loaded comes from the load callback.
                adContainer.addView(adView)
            }
        })
        return streamAdFlow
    }
}
