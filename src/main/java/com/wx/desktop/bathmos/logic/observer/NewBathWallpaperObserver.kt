/*
 * Shows the "wallpaper applying" tip by setting a TipInfo on sessionViewModel.stateLiveData. Work
 * arrives as Handler messages on the main looper. MSG_LOAD_TIMING sets the tip with its third flag
 * true, and MSG_LOAD_CHECKED sets it with both flags false. logResult only logs.
 */
package com.wx.desktop.bathmos.logic.observer

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.logic.vm.TipInfo
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import logging.Logger

/**
 * 泡澡应用相关操作
 *
 */
class NewBathWallpaperObserver(
    private val fragment: WebFragmentHost, private val sessionViewModel: SessionViewModel
) : Handler.Callback {

    private val handler: Handler by lazy {
        // Bound to the main looper, so handleMessage sets LiveData.value on the main thread, which
        // setValue requires.
        Handler(Looper.getMainLooper(), this)
    }

    private val wallpaperApi: IWallpaperApi by lazy {
        IWallpaperApi.get()
    }

    private fun showApplyingMessage() {
        // Calling this off the main thread would make LiveData.setValue throw.
        sessionViewModel.stateLiveData.value =
            TipInfo(fragment.getFragment().getString(R.string.bath_wallpaper_applying), false, false)
    }

    fun logResult(resultCode: Int, msg: String) {
        Logger.i(TAG, " resultCode is $resultCode, msg is $msg")
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_LOAD_TIMING -> {
                Logger.i(TAG, " handleMessage start timing")
                sessionViewModel.stateLiveData.value =
                    TipInfo(
                        fragment.getFragment().getString(R.string.bath_wallpaper_applying),
                        false,
                        true
                    )
            }
            MSG_LOAD_CHECKED -> {
                Logger.w(TAG, " handleMessage end timing")
                showApplyingMessage()
            }
        }

        // Returning false lets Handler also run its own handleMessage after this callback.
        return false
    }

    companion object {
        private const val TAG: String = "BathWallpaperObserver"

        private const val MSG_LOAD_TIMING = 0
        private const val MSG_LOAD_CHECKED = 1
    }
}
