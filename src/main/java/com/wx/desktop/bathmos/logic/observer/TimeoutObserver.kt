/*
 * Watches for the H5 page taking too long to load. onCreate schedules a timeout message 40000 ms
 * (40 s) ahead on the main looper. stopLoadingTimer cancels it once loading ends. If it fires
 * first, a WebCodeError is posted as a fragment result under "H5_LOAD_TIMEOUT", and onDestroy
 * drops anything still pending.
 */
package com.wx.desktop.bathmos.logic.observer

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger

/**
 * H5加载超时监听
 *
 */
class TimeoutObserver(private val fragment: Fragment) : DefaultLifecycleObserver,
    Handler.Callback {

    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper(), this)
    }

    fun stopLoadingTimer() {
        Logger.i(TAG, " stopLoadingFailureTimer")
        // Removes only the timeout message, so a call after the timer fired changes nothing.
        handler.removeMessages(MSG_LOAD_TIMEOUT)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_LOAD_TIMEOUT -> {
                Logger.w(TAG, " handleMessage MSG_LOAD_TIMEOUT")
                // A listener registered for "H5_LOAD_TIMEOUT" on the parent fragment manager
                // receives this. The WebCodeError sits under "result", which is why it is
                // Parcelable.
                fragment.setFragmentResult(
                    "H5_LOAD_TIMEOUT", bundleOf(
                        "result" to WebCodeError(
                            ERROR_COMMON,
                            CODE_LOAD_TIMEOUT,
                            "等待小窝加载超时"
                        )
                    )
                )
            }
        }
        return false
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Timing starts at onCreate, not when the page starts loading.
        Logger.d(TAG, "onCreate: start load timer")
        // 启动加载超时计时
        handler.sendMessageDelayed(Message.obtain().apply { what = MSG_LOAD_TIMEOUT }, 40000)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.i(TAG, " onDestroy")
        // A null token clears every message and callback, so the timeout cannot fire after
        // destroy.
        handler.removeCallbacksAndMessages(null)
    }


    companion object {
        private const val TAG: String = "TimeoutObserver"

        private const val MSG_LOAD_TIMEOUT = 1
        private const val ERROR_COMMON = 12
        private const val CODE_LOAD_TIMEOUT = "30010"
    }
}
