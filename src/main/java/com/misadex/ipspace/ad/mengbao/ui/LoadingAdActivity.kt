/*
 * Shows the loading layout while a LoadingAdVm loads and plays the ad named by the adsId extra,
 * and closes itself when that flow ends. onCreate collects the stream from loadAndShowAd on the
 * main thread. onDestroy cancels that collection and then destroys the VM.
 */
package com.misadex.ipspace.ad.mengbao.ui

import ad.load.AdLoadState
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.misadex.ipspace.ad.R
import com.misadex.ipspace.ad.mengbao.vm.LoadingAdVm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.Logger3
import kotlin.coroutines.CoroutineContext

/**
 * 加载Loading 广告
 */
class LoadingAdActivity : AppCompatActivity(), CoroutineScope  {

    private lateinit var vm: LoadingAdVm
    /**
     * CoroutineScope() adds a Job when the context has none, which lets cancel() in onDestroy stop
     * the collector.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loading_view)

        // This is null if the extra is missing, and the null is passed to LoadingAdVm unchanged.
        val adsId = intent.getStringExtra("adsId")
        Logger3.i("Mengbao:LoadAdView", "onCreate adsId=$adsId")

        vm = LoadingAdVm(this, adsId)

        launch {
            vm.loadAndShowAd().collect { playStatus ->
                Logger3.i("Mengbao:LoadAdView", "loadAndShowAd status changed: $adsId, PlayStatus: $playStatus")
                // Error or Closed ends the screen. Every other state keeps it open.
                when (playStatus) {
                    is AdLoadState.Error,
                    is AdLoadState.Closed -> {
                        finish()
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onDestroy() {
        Logger3.d("Mengbao:LoadAdView", "onDestroy")
        try {
            // Cancelling before vm.destroy() stops the collector first, so a late state cannot
            // reach finish() during teardown. Any exception is swallowed so that destroy still
            // runs.
            cancel()
        } catch (_: Throwable) {
        }
        vm.destroy()
        super.onDestroy()
    }

}
