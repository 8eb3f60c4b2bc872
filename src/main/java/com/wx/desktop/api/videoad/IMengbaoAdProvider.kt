/*
 * Ad contract: initialise the ad SDKs with the Application, preload and show rewarded video, show
 * feed ads into a container, and show splash ads by type. Each show call returns a
 * MutableStateFlow of AdResult that the caller observes for the outcome. destroyShowingAd tears
 * down the ad currently shown.
 */
package com.wx.desktop.api.videoad

import ad.AdResult
import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import module.ModuleProvider
import router.Router

/**
 * 萌宝广告: 激励视频、信息流与开屏广告。
 */
interface IMengbaoAdProvider : ModuleProvider {
    fun initAdSdks(app: Application, isDebug: Boolean, appName: String)

    fun loadVideoAd(source: String?)

    fun showVideoAd(activity: Activity, source: String?): MutableStateFlow<AdResult>

    fun showStreamAd2(position: Int, activity: Activity, adContainer: FrameLayout): MutableStateFlow<AdResult>

    /**
     * 开屏广告
     */
    fun showAd(type: Int, activity: Activity, adContainer: ViewGroup, source: String): MutableStateFlow<AdResult>

    fun destroyShowingAd()

    companion object FACTORY {
        fun resolve(): IMengbaoAdProvider? {
            return Router.getInstance().getService("/third/mengbao_video_ad").invoke() as? IMengbaoAdProvider
        }
    }
}
