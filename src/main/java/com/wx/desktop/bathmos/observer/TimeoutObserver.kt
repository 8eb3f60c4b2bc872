/*
 * Runs two main-thread timers tied to a fragment's lifecycle. Creation starts the load timer, and
 * unless stopTiming is called within 40 seconds, the fragment publishes a timeout WebCodeError
 * under the "web_view_loading_out" result key. startBackTiming arms a 180-second timer that kills
 * the app's own process unless onResume cancels it first. onDestroy clears every pending message,
 * so no timer fires after the lifecycle ends.
 */
package com.wx.desktop.bathmos.observer

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger

class TimeoutObserver(private val fragment: Fragment) : DefaultLifecycleObserver,
    Handler.Callback {

    private val handler by lazy { Handler(Looper.getMainLooper()!!, this) }


    /**
     * create message
     */
    private fun createMessage(what: Int): Message {
        return Message.obtain().apply {
            this.what = what
        }
    }

    /**
     * startTiming
     */
    private fun startTiming() {
        handler.sendMessage(createMessage(START_TIMING))
        // 40000 ms is 40 s; only this END_TIMING message produces the timeout result, because
        // START_TIMING only logs.
        handler.sendMessageDelayed(createMessage(END_TIMING), 40000)
    }

    fun startBackTiming() {
        Logger.instance.i(TAG, " startBackTiming")
        // Removing first keeps a single pending back timer, so repeated calls restart the 180000
        // ms (3 min) countdown instead of stacking.
        handler.removeMessages(END_BACK_TIMING)
        handler.sendMessageDelayed(createMessage(END_BACK_TIMING), 180000)
    }

    /**
     * stopTiming
     */
    fun stopTiming() {
        Logger.instance.i(TAG, " stopTiming")
        // START_TIMING is left alone because it is sent with no delay and only logs.
        handler.removeMessages(END_TIMING)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            START_TIMING -> {
                Logger.instance.i(TAG, " handleMessage start timing")
            }

            END_TIMING -> {
                Logger.instance.w(TAG, " handleMessage end timing")
                // WebCodeError is Parcelable, which lets bundleOf store it in the result Bundle.
                fragment.setFragmentResult(
                    "web_view_loading_out",
                    bundleOf(
                        "result" to WebCodeError(
                            errorType = 12,
                            code = "-1",
                            msg = "TIMEOUT_ERROR_TYPE"
                        )
                    )
                )
            }

            END_BACK_TIMING -> {
                Logger.instance.i(TAG, "back time out")
                // Ends the whole app process, not just this fragment.
                Process.killProcess(Process.myPid())
            }
        }
        return false
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        //开始定时计算加载时长，每次重新创建web资源时都需要恢复定时器
        startTiming()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Coming back to the foreground cancels a back timer armed by startBackTiming.
        handler.removeMessages(END_BACK_TIMING)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.instance.i(TAG, " onDestroy")
        handler.removeMessages(START_TIMING)
        handler.removeMessages(END_TIMING)
        handler.removeMessages(END_BACK_TIMING)
        // A null token clears every remaining callback and message, which also covers the three
        // removals above.
        handler.removeCallbacksAndMessages(null)
    }


    companion object {
        private const val END_TIMING = 1
        private const val START_TIMING = 0
        private const val END_BACK_TIMING = 2
        private const val TAG = "TimeoutObserver"
    }
}
