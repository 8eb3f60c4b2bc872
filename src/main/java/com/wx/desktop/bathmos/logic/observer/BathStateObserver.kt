/*
 * Follows a web page's load lifecycle for a hosting fragment and turns each stage into fragment
 * results or state-view changes. loadUrl starts the timer and the load only when NetworkUtil
 * reports a network; otherwise it records the failure and shows the no-network page.
 * createStateView must run before attachView, because attachView dereferences the state view with
 * !!. A load error posts a "web_view_error" result and records whether the network monitor saw no
 * network. On API 26+, a network listener posts a "reload" result once connectivity returns after
 * such a failure, and onDestroy swaps that listener for an empty one.
 */
package com.wx.desktop.bathmos.logic.observer

import android.net.Network
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.tencent.smtt.sdk.WebView
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import com.wx.desktop.bathmos.ui.fragment.EmptyStateViewAdapter
import com.wx.desktop.core.util.ContextUtil
import app.util.NetworkUtil
import logging.Logger3
import app.AppContext

class BathStateObserver(
    private val app: AppContext,
    private val fragment: WebFragmentHost,
    private val sessionViewModel: SessionViewModel
) : EmptyStateViewAdapter() {
    /**
     * Gives milliseconds since the last load started; if loadUrl never started one, startTime is
     * still 0 and this returns the current epoch time.
     */
    private fun costTime() = System.currentTimeMillis() - startTime

    // 网络异常加载失败
    private var noNetworkLoadFailed = false
    /**
     * Set only in loadUrl's network branch, so failed attempts without network keep the previous
     * start time.
     */
    private var startTime = 0L

    private var stateView: StateView? = null

    override fun attachView(parent: ViewGroup, savedInstanceState: Bundle?) {
        // Besides needing createStateView first, this call initializes StateView's lateinit
        // noNetGroup, which showBackground and showNoNetPage both read.
        stateView!!.hideNoNetGroup()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextUtil.getApp().getNetworkMonitor()
                .setNetworkListener {
                    onNetworkAvailable(it)
                }
        }
    }

    override fun onStart() {
        Logger3.Companion.i(TAG, " Bath_Time onPageStarted ${costTime()}")
        stateView?.showBackground()
        fragment.fragment.setFragmentResult("on_page_start", Bundle.EMPTY)
    }

    override fun onReceivedError(url: String, errorCode: Int, description: CharSequence) {
        // For example, errorCode -2 yields the code string "3,-2" and the message "-2, msg
        // <description>", sent with type 14.
        var code = errorCode.toString()
        val msg = "$errorCode, msg $description"
        Logger3.Companion.i(TAG, " Bath_Time onReceivedError error timeCost=${costTime()}, msg is $msg")
        fragment.fragment.setFragmentResult(
            "web_view_error",
            bundleOf(
                "result" to
                   WebCodeError(14,
                        "3," + code,
                        msg
                    )
            ).apply { putString("url", url) }
        )
        // Read later by onNetworkAvailable, so a reload is only requested after an error that
        // happened while the monitor reported no network.
        noNetworkLoadFailed = ContextUtil.getApp().getNetworkMonitor().isNetworkUnavailable()
        Logger3.Companion.i(TAG, " Bath_Time onReceivedError isNoNetworkLoadFail=${noNetworkLoadFailed}")
    }

    override fun onPageStarted(webView: WebView, url: String) {
        Logger3.Companion.i(TAG, " Bath_Time onPageCommitVisible ${costTime()}")
    }

    fun onH5LoadFinished() {
        Logger3.Companion.i(TAG, " Bath_Time h5 loadFinish ${costTime()}")
        stateView?.hideStateView()
    }

    override fun onPageFinished() {
        Logger3.Companion.i(TAG, " Bath_Time onPageFinished ${costTime()}")
        fragment.fragment.setFragmentResult("on_page_end", Bundle.EMPTY)
    }

    fun loadUrl(url: String) {
        if (NetworkUtil.isNetworkAvailable(ContextUtil.getContext())) {
            startTime = System.currentTimeMillis()
            Logger3.Companion.w(TAG, " Bath_Time start url $url")
            // The timer is reset even when webView is null, in which case nothing loads.
            fragment.webView?.loadUrl(url)
        } else {
            // This flag comes from the network monitor, a separate check from NetworkUtil above,
            // so the two can disagree and leave the flag false.
            noNetworkLoadFailed = ContextUtil.getApp().getNetworkMonitor().isNetworkUnavailable()
            stateView?.showNoNetPage()
        }
    }

    fun createStateView(): ViewGroup {
        stateView = StateView(fragment.fragment, sessionViewModel)
        // The stateView assigned just above is non-null here, so the inflated status layout is
        // what gets returned.
        return stateView?.getOrCreateStatusLayout() ?: FrameLayout(fragment.fragment.requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger3.Companion.d(TAG, "on destroy")
        // The state view is disposed and its layout detached from the fragment's root view before
        // the reference is dropped; afterwards the safe calls elsewhere do nothing, but attachView
        // would throw.
        stateView?.dispose()
        stateView?.run {
            fragment.fragment.view.let { (it as? ViewGroup) }
                ?.removeView(getOrCreateStatusLayout())
        }
        stateView = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Replacing the listener with an empty one stops the monitor from calling
            // onNetworkAvailable on this destroyed observer.
            ContextUtil.getApp().getNetworkMonitor()
                .setNetworkListener { }
        }
    }

    // Reloads the page once the network comes back after a load failed for lack of network
    private fun onNetworkAvailable(network: Network) {
        Logger3.Companion.i(TAG, " OnNetworkAvailableListener netState=${ContextUtil.getApp().getNetworkMonitor().isNetworkAvailable()}  isNoNetworkLoadFail=${noNetworkLoadFailed}")
        // The flag is cleared before posting, so repeated availability callbacks request only one
        // reload; the args are type 16, code 0, msg "true".
        if (fragment.fragment.isAdded && noNetworkLoadFailed) {
            noNetworkLoadFailed = false
            fragment.fragment.setFragmentResult("reload", bundleOf(*ResultPairs.buildArgs(16, 0, "true")))
        }
    }

    companion object {
        private const val TAG = "BathStateObserver"
    }
}
