/*
 * Shows a reward ad through VideoAdService, passing the scene, the load timeout in milliseconds
 * and the cache lifetime in seconds.
 */
package com.wx.desktop.bathmos.ui.webview

import ad.load.VideoAdService
import com.wx.desktop.bathmos.ui.NewBathMosActivity

internal suspend fun BathMosWebInterface.preRequestInterstitialAdTask(
    videoAdService: VideoAdService,
    activity: NewBathMosActivity,
    scene: String,
    adTimeOutMillisecond: Long,
    adCacheSecond: Long
) {
    videoAdService.showRewardAd(activity, scene, adTimeOutMillisecond, adCacheSecond)

}
