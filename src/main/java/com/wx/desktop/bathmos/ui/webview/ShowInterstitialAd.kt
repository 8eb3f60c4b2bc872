/*
 * Shows an interstitial ad for the given scene and ad id, with a timeout in milliseconds.
 */
package com.wx.desktop.bathmos.ui.webview

import ad.load.VideoAdService
import com.wx.desktop.bathmos.ui.NewBathMosActivity

internal suspend fun BathMosWebInterface.showInterstitialAdTask(
    videoAdService: VideoAdService,
    activity: NewBathMosActivity,
    scene: String,
    adId: String,
    adTimeOutMillisecond: Long
) {
    videoAdService.showInterstitialAd(activity, scene, adId, adTimeOutMillisecond)
}
