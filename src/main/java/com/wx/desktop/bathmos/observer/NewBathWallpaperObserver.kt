/*
 * Turns timing messages and apply results into loading states for the bath web screen by writing
 * LoadingState values into SessionViewModel.configLiveData. Messages handled on the main-looper
 * handler pick the state, while onResult drops any pending END_TIMING message before showing the
 * applying state.
 */
package com.wx.desktop.bathmos.observer

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.heytap.widget.desktop.diff.api.IOppoThemeStorePluginProvider
import com.wx.desktop.api.wallpaper.IWallpaperApiProvider
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.vm.LoadingState
import com.wx.desktop.bathmos.vm.SessionViewModel
import com.wx.desktop.bathmos.web.BathWebFragment
import logging.Logger

class NewBathWallpaperObserver(
    private val fragment: BathWebFragment,
    private val sessionViewModel: SessionViewModel,
) : Handler.Callback {

    /**
     * Bound to the main looper so handleMessage runs on the main thread, where LiveData.value may
     * be assigned.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()!!, this) }
    private val wallpaperApi by lazy { IWallpaperApiProvider.get() }
    private val diffProvider by lazy { IOppoThemeStorePluginProvider.get() }

    private fun postApplyingState() {
        sessionViewModel.configLiveData.value =
            LoadingState(fragment.fragment().getString(R.string.bath_wallpaper_applying), false, false)
    }

    /**
     * Callers must be on the main thread, because configLiveData.value is assigned directly here;
     * if the plugin is not installed, this call only logs.
     */
    fun onResult(resultCode: Int, msg: String) {
        Logger.instance.i(TAG, " resultCode is $resultCode, msg is $msg")
        if (diffProvider.isInstalled()) {
            // cancel the pending end timing and show the applying state
            handler.removeMessages(END_TIMING)
            postApplyingState()
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            START_TIMING -> {
                Logger.instance.i(TAG, " handleMessage start timing")
                // Differs from postApplyingState only in its last argument, true instead of false.
                sessionViewModel.configLiveData.value = LoadingState(
                    fragment.fragment()
                        .getString(R.string.bath_wallpaper_applying), false, true
                )
            }

            END_TIMING -> {
                Logger.instance.w(TAG, " handleMessage end timing")
                postApplyingState()
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false
    }


    companion object {
        private const val END_TIMING = 1
        private const val START_TIMING = 0
        private const val TAG = "BathWallpaperObserver"
    }
}
