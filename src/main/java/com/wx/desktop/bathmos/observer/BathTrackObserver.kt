/*
 * Reports page-load monitoring and app-on tracking for a BathWebFragment. onCreate records the
 * start time, and the fragment calls markStartTime, setPendingFlag, updateStayDuration and
 * trackResult to fill in and send a MonitorReporter event and an app-on track event. When the app
 * goes to the background, onStop asks the private system API which package is on top. The next
 * onResume uses that package together with the session referer to choose which app-on event to
 * track. The referer is cleared once it is used, so a later resume does not report it again.
 */
package com.wx.desktop.bathmos.observer

import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.wx.desktop.api.privateapi.ISystemPrivateApiModule
import com.wx.desktop.bathmos.vm.SessionViewModel
import com.wx.desktop.bathmos.web.BathWebFragment
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.RefererUtil
import com.wx.desktop.core.threadPool.BackgroundExecutor
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import track.TrackChecker
import track.TrackManager
import model.AppOnBean
import monitor.MonitorReporter
import logging.Logger3
import app.AppContext as App

class BathTrackObserver(private val fragment: BathWebFragment, private val app: App, private val sessionViewModel: SessionViewModel) : DefaultLifecycleObserver {


    companion object {
        private const val TAG = "BathTrackObserver"
    }

    //打点
    private var startTime: Long = 0
    /**
     * Set asynchronously after onStop. It is null before the first stop or when the lookup failed.
     */
    private var topPackageName: String? = null
    /**
     * Lets the first onResume only set the flag, so app-on events from onResume are tracked only
     * on returns after that.
     */
    private var hasResumed = false

    private val trackHelper by lazy { TrackManager.getInstance() }
    private val monitorEvent by lazy { MonitorReporter.MonitorEvent() }
    private var disposable: Disposable? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        startTime = System.currentTimeMillis()
        monitorEvent.createTime = startTime
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        disposable?.dispose()
    }

    /**
     * The monitor event is always reported. App-on stay time is measured from the app start time
     * while launch status is 0, and otherwise from this observer's creation. For example, start
     * 1000 and now 4000 give 3000 ms. An app-on event is tracked only for a non-empty enterId
     * whose hiType is not "0".
     */
    private fun trackAppOn(
        loadSuccess: Boolean, error: String?, enterId: String?
    ) {
        val url = fragment.webView?.url
        monitorEvent.pageUrl = url
        val currentTimeMillis = System.currentTimeMillis()
        monitorEvent.loadDuration = currentTimeMillis - startTime
        monitorEvent.result = if (loadSuccess) "success" else error
        monitorEvent.enterId = enterId

        MonitorReporter.report(ContextUtil.getContext(), monitorEvent)

        val appOnFlag = ContextUtil.getApp().getLaunchStatusValue()
        val now = System.currentTimeMillis()
        val appOnTime = if (appOnFlag == 0) {
            ContextUtil.getApp().getStartTimeValue()
        } else {
            startTime
        }
        val appOnStayTime = now - appOnTime

        //打点，上报
        if (!TextUtils.isEmpty(enterId)) {
            val appOnBean = AppOnBean(
                appOnStayTime, error, appOnFlag, hiType = RefererUtil.getMabe2HiPackage(enterId),
                nextModuleId = RefererUtil.getMabe2HiModuleId(enterId)
            )
            if (!TextUtils.equals(appOnBean.hiType, "0")) {
                Logger3.i(TAG, "trackAppOn: $appOnBean")
                trackHelper.track(TrackChecker.appOnEvent(appOnBean))
            }
            sessionViewModel.referer = null
        }
        // Marks the launch as handled, so later calls measure from startTime instead of the app
        // start time.
        ContextUtil.getApp().setLaunchStatus(1)
    }

    /**
     * Measured from markTime, so markStartTime has to be called first for the value to mean
     * anything.
     */
    fun updateStayDuration() {
        monitorEvent.stayDuration = System.currentTimeMillis() - monitorEvent.markTime
    }

    /**
     * A failure also sends a "bathmos_error" event before the app-on report. Both paths then go
     * through trackAppOn.
     */
    fun trackResult(success: Boolean, error: String? = null, enterId: String? = null) {
        if (!success)
        {
            trackHelper.track(
                TrackChecker.errorEvent("bathmos_error", error)
            )
        }
        trackAppOn(
            success, error, enterId
        )
    }

    fun markStartTime() {
        monitorEvent.markTime = System.currentTimeMillis()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (hasResumed) {
            var appOnBean: AppOnBean? = null
            // A known top package that does not contain our own package name means another app was
            // in front when this one stopped.
            if (topPackageName != null && topPackageName?.contains(ContextUtil.getContext().packageName) == false
            ) {
                val enterId = sessionViewModel.referer
                if (!TextUtils.isEmpty(enterId)) {
                    val appOnFlag = app.getAppOnFlag()
                    val now = System.currentTimeMillis()
                    val appOnTime = now - startTime
                    appOnBean = AppOnBean(
                        appOnTime, "", appOnFlag, RefererUtil.getMabe2HiPackage(enterId),
                        RefererUtil.getMabe2HiModuleId(enterId)
                    )
                    sessionViewModel.referer = null
                } else {
                    // With no referer, clears SpUtils off the main thread and reports hiType "7"
                    // with zero stay time.
                    Logger3.i(TAG, " resume $topPackageName")
                    BackgroundExecutor.getExecutor().execute {
                        SpUtils.saveValue("")
                    }
                    val appOnFlag = app.getAppOnFlag()
                    appOnBean = AppOnBean(
                        0,
                        "",
                        appOnFlag,
                        "7",
                        ""
                    )
                }
            } else {
                // Our own package was on top, or the package is unknown. An event is built only
                // when a referer exists, and appOnBean otherwise stays null.
                val enterId = sessionViewModel.referer
                if (!TextUtils.isEmpty(enterId)) {
                    val appOnFlag = app.getAppOnFlag()
                    val now = System.currentTimeMillis()
                    val appOnTime = now - startTime
                    appOnBean = AppOnBean(
                        appOnTime, "", appOnFlag, RefererUtil.getMabe2HiPackage(enterId),
                        RefererUtil.getMabe2HiModuleId(enterId)
                    )
                    sessionViewModel.referer = null
                }
            }

            // A hiType of "0" suppresses tracking. A null appOnBean fails this test and is then
            // skipped by the let below.
            if (TextUtils.equals(appOnBean?.hiType, "0")) {
                Logger3.e(TAG, "onResume: referer no enterId:" + sessionViewModel.referer)
                return
            }
            appOnBean?.let {
                Logger3.i(TAG, "BathTrackObserver resume appOnBean")
                trackHelper.track(
                    TrackChecker.appOnEvent(
                        it
                    )
                )
            }
        }
        hasResumed = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Without the module no query is made, and topPackageName keeps the value from the
        // previous stop.
        val systemPrivateApiModule = ISystemPrivateApiModule.FACTORY.resolve() ?: return
        // Each stop replaces the stored disposable, and onDestroy disposes whichever one was
        // stored last. The package name is written on the main thread, where onResume reads it.
        disposable = systemPrivateApiModule.getTopActivityComponentName()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    topPackageName = it.packageName
                    Logger3.i(TAG, " onStop $topPackageName")
                }, {
                    Logger3.e(TAG, "topActivityComponentName error $it")
                    topPackageName = null
                }
            )
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }


    fun setPendingFlag(b: Boolean) {
        monitorEvent.pending = b
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }
}
