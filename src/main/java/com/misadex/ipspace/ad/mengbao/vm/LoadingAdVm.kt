package com.misadex.ipspace.ad.mengbao.vm

import ad.load.AdLoadState
import ad.load.VideoAdService
import com.misadex.ipspace.ad.mengbao.ui.LoadingAdActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import logging.Logger3

private const val TAG = "Mengbao:LoadAdVm"

internal class LoadingAdVm(
    activity: LoadingAdActivity?,
    private val placementId: String?
) {

    var activity: LoadingAdActivity? = activity
        private set

    /**
     * Clearing the reference means any later loadAndShowAd call ends in a Error state.
     */
    fun destroy() {
        Logger3.d(TAG, "destroy: finished.")
        activity = null
    }

    suspend fun loadAndShowAd() = withContext(Dispatchers.Main) {
        try {
            Logger3.i(TAG, "loadAndShowAd")
            // If destroy() already cleared activity, the !! throws here; the catch below turns
            // that into a Error state instead of letting it escape.
            val flow = VideoAdService.INSTANCE.service?.preloadRewardAd(
                activity!!,
                placementId
            ) ?: return@withContext MutableStateFlow<AdLoadState>(
                AdLoadState.Error(NullPointerException("IMengbaoAdProvider or rewardVideoAdManager is null"))
            )
            flow
        } catch (e: Throwable) {
            Logger3.e(TAG, "loadAndShowAd", e)
            return@withContext MutableStateFlow<AdLoadState>(AdLoadState.Error(e))
        }
    }
}
