/*
 * Runs the agreement dialog flow when the host activity is created and reacts to the user's
 * answer. onCreate builds a BathmosListener, creates a launcher from the resolved provider with
 * that listener, and then launches the flow with the same launcher and listener. Confirming and
 * having agreed before both take the same path: the logger is set up if needed, the session is
 * made visible, and a "main_init_sdk" event is sent to the process. Refusing posts a tracking
 * event and closes the activity.
 */
package com.wx.desktop.bathmos.observer

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.AppContext as App
import app.util.ProcessUtil
import com.wx.desktop.api.bathmos.IBathmosApiProvider
import com.wx.desktop.bathmos.vm.SessionViewModel
import com.wx.desktop.common.util.RefererUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.threadPool.BackgroundExecutor
import com.wx.desktop.core.util.ContextUtil
import app.datastore.SendEventHelper
import com.wx.desktop.api.bathmos.BathmosListener
import logging.Logger3
import logging.LogDelegate
import track.TrackChecker
import track.TrackManager

/**
 * 协议观察者
 *
 *
 */
class BathMosCtaObserver(
    private val activity: FragmentActivity,
    private val mApp: App,
    private val sessionViewModel: SessionViewModel
) : DefaultLifecycleObserver {
    /**
     * Resolved lazily, so the factory is first asked for a provider when onCreate runs.
     */
    private val mCtaProvider by lazy {
        IBathmosApiProvider.FACTORY.resolve()
    }

    /**
     * Assigned in onCreate; reading either field before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ctaLauncher: ActivityResultLauncher<Intent>
    private lateinit var dialogListener:BathmosListener

    override fun onCreate(owner: LifecycleOwner) {
        Logger3.logger.info("BathMosCtaObserver", "onCreate")

        // Local function so that confirm and onAlreadyAgreed do exactly the same work after
        // agreement.
        fun navigateAfterAgree(){
            Logger3.logger.info("BathMosCtaObserver", "ctaAgree navigate")
            // Installs a LogDelegate only when the current delegate is not one already, so
            // agreeing again does not re-initialize logging.
            if (Logger3.delegate !is LogDelegate) {
                LogDelegate.Companion.initialize(
                    ContextUtil.getContext(),
                    ProcessUtil.getProcessName(ContextUtil.getContext()),
                    false
                )
                Logger3.delegate = LogDelegate()
            }

            sessionViewModel.visibleLiveData.value=true
            //初始化sdk
            val baen = EventActionBean()
            // The event flag tells the receiving process to initialize the SDK now that the user
            // has agreed.
            baen.eventFlag = "main_init_sdk"
            SendEventHelper.sendProcessEventData(activity, baen)
        }
        dialogListener= object : BathmosListener {
            override fun show() {
                // The display tracking event runs on a background executor, so the dialog callback
                // does not wait on reading the referer or posting the event.
                BackgroundExecutor.getExecutor().execute {
                    val referer =
                        RefererUtils.normalizeReferer(activity.intent?.getStringExtra("referer"))
                    Logger3.logger.info("BathMosCtaObserver", "onCreate cta show ")
                    TrackManager.getInstance().post(TrackChecker.showEvent(referer))
                }
            }
            override fun confirm() {
                Logger3.logger.info("BathMosCtaObserver", "onCreate cta confirm")
                navigateAfterAgree()
            }
            override fun cancel() {
                Logger3.logger.info("BathMosCtaObserver", "onCreate cta cancel ")
                val referer =
                    RefererUtils.normalizeReferer(activity.intent?.getStringExtra("referer"))
                TrackManager.getInstance().post(
                    TrackChecker.cancelEvent(
                        "不同意",
                        referer
                    )
                )
                //不同意则关闭页面
                activity.finish()
            }
            override fun onAlreadyAgreed() {
                navigateAfterAgree()
            }
        }
        // The launcher must exist before launchBathmos, which takes it together with the listener
        // that receives the dialog callbacks.
        ctaLauncher = mCtaProvider.createBathmosLauncher(activity,dialogListener)
        mCtaProvider.launchBathmos(ctaLauncher,activity,dialogListener)
    }

    companion object
}
