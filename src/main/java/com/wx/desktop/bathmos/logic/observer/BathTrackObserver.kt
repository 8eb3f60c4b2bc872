/*
 * Measures page timing and reports launch ("appOn") conversion events. onCreate stamps startTime.
 * markStartTime and updateSessionDuration time the load through the shared monitorEvent.
 * reportAppOnResult sends that event with TrackUtil, then may send an appOn event and marks the
 * launch status as 1. onResume ignores the first resume; on later resumes it takes
 * sessionViewModel.referer, clears it and reports appOn. An appOn whose enterId is "0" is never
 * sent.
 */
package com.wx.desktop.bathmos.logic.observer

import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.core.util.ContextUtil
import logging.Logger
import bean.AppOnBean
import app.util.TrackUtil
import app.AppContext

/**
 * 页面运行时间埋点 耗时埋点
 *
 */
class BathTrackObserver(
    private val fragment: WebFragmentHost, private val app: AppContext,
    private val sessionViewModel: SessionViewModel
) : DefaultLifecycleObserver {

    /**
     * A single event object is reused for the observer's whole life, so each report carries every
     * field set on it so far.
     */
    private val monitorEvent: TrackUtil.TrackEvent by lazy {
        TrackUtil.TrackEvent()
    }
    /**
     * Set in onCreate; a report made before then would measure durations from 0.
     */
    private var startTime = 0L

    /**
     * Stays false until the first onResume ends, which keeps that first resume from reporting.
     */
    private var hasResumed = false

    // 本次打开耗时时长
    private fun reportAppOn(isSuccess: Boolean, errorCode: String?, errorMsg: String?) {
        // 打开一次加载耗时
        val pageUrl = fragment.webView?.url
        monitorEvent.pageUrl = pageUrl
        val nowTime = System.currentTimeMillis()
        monitorEvent.sessionDuration = nowTime - startTime

        // Holds "success" or the given errorCode, which may be null.
        monitorEvent.result = if (isSuccess) "success" else errorCode
        monitorEvent.errorMsg = errorMsg
        TrackUtil.track(ContextUtil.getApplication(), monitorEvent)

        val appOnType = ContextUtil.getInitializer().launchStatusValue
        // Launch status 0 measures from the app start time. For example, start 1000 and now 4000
        // give 3000. Any other status measures from this observer's onCreate.
        val appOnDur = if (appOnType == 0) {
            System.currentTimeMillis() - ContextUtil.getInitializer().startTimeValue
        } else {
            System.currentTimeMillis() - startTime
        }
        // The appOn event is only built when errorMsg is non-empty, and its enterId and source are
        // parsed from errorMsg.
        if (!TextUtils.isEmpty(errorMsg)) {
            val appOnBean = AppOnBean(
                appOnDur,
                errorCode,
                appOnType,
                IntentDataUtil.getEnterId(errorMsg),
                IntentDataUtil.getSourceFromReferrer(errorMsg)
            )
            if (!TextUtils.equals(appOnBean.enterIdValue, "0")) {
                Logger.i(TAG, "trackAppOn: $appOnBean")
                trackAppOnBean(appOnBean)
            }
            // Clearing the referer stops the next onResume from reporting the same referer again.
            sessionViewModel.referer = null
        }
        // Runs after every report, so later reports use the startTime branch above.
        ContextUtil.getInitializer().setLaunchStatus(1)
    }

    //更新session活动时长
    fun updateSessionDuration() {
        // Elapsed milliseconds since the last markStartTime.
        monitorEvent.resumeDuration = System.currentTimeMillis() - monitorEvent.eventStartTime
    }

    /** start前端h5服务到加载完成的时长 **/
    fun reportAppOnResult(isSuccess: Boolean, errorCode: String? = null, errorMsg: String? = null) {
        reportAppOn(isSuccess, errorCode, errorMsg)
    }

    //开始加载h5，记录开始加载时间
    fun markStartTime() {
        monitorEvent.eventStartTime = System.currentTimeMillis()
    }

    /**
     * 设置切换标识位
     */
    fun setSwitchFlag(switch: Boolean) {
        monitorEvent.isSwitch = switch
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        startTime = System.currentTimeMillis()
        monitorEvent.createTime = startTime
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Only resumes after the first one get here, such as a return from background.
        if (hasResumed) {
            // appOn上报
            var appOnBean: AppOnBean? = null
            if (!TextUtils.isEmpty(sessionViewModel.referer)) {
                val appOnType = app.launchStatusValue
                val appOnDur = System.currentTimeMillis() - startTime
                val referer = sessionViewModel.referer
                // Cleared before use so each referer is counted at most once.
                sessionViewModel.referer = null

                appOnBean = AppOnBean(
                    appOnDur,
                    "",
                    appOnType,
                    IntentDataUtil.getEnterId(referer),
                    IntentDataUtil.getSourceFromReferrer(referer)
                )
            }
            Logger.d(TAG, "onResume: appOnBean=$appOnBean")
            // enterId为"0"时不作上报
            if (TextUtils.equals(appOnBean?.enterIdValue, "0")) {
                Logger.e(TAG, "onResume: referer no enterId:${sessionViewModel.referer}")
                return@onResume
            }

            appOnBean?.let { bean ->
                Logger.i(TAG, "BathTrackObserver resume appOnBean")
                trackAppOnBean(bean)
            }
        }

        hasResumed = true
    }

    private fun trackAppOnBean(appOnBean: AppOnBean) {
        Tracker.trackEvent(
            "common",
            "userConversion",
            "appOn",
            Tracker.viewParams("empty").toMutableMap()
                .let { params ->
                    params["failReason"] =
                        if (appOnBean.failReason == null) "" else appOnBean.failReason!!
                    params["enterId"] = appOnBean.enterIdValue
                    return@let params
                })
    }

    companion object {
        private const val TAG: String = "BathTrackObserver"
    }
}
