/*
 * Watches the host activity's lifecycle and runs the bathmos flow from onCreate. onCreate builds a
 * listener, asks the lazily resolved provider for a launcher and then launches the flow with both.
 * Confirming, or having agreed before, runs ctaAgree. It initialises sensitive APIs, switches
 * logging to DefaultLogger, sets the session's network LiveData to true, sends a main_init_sdk
 * event and reports activation. Cancelling finishes the activity.
 */
package com.wx.desktop.bathmos.logic.observer

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.datastore.SendEventHelper
import app.util.ProcessUtil

import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.common.ascribe.activateReport
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil

import runtime.AppRuntime

import logging.DefaultLogger

import logging.Logger

import container.AppContainer
import com.wx.desktop.api.bathmos.BathmosListener
import com.wx.desktop.api.bathmos.IBathmosApiProvider

import app.AppContext

/**
 * bathmos cta 生命周期监听处理
 *
 * @param activity 启动 cta 用到的 activity
 * @param mApp 上下文
 * @param sessionViewModel 用到其 NetworkLiveData
 */
class BathMosCtaObserver(
    private val activity: FragmentActivity,
    private val mApp: AppContext,
    private val sessionViewModel: SessionViewModel,
) : DefaultLifecycleObserver {
    /**
     * Both lateinit fields are assigned only in onCreate, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ctaLauncher: ActivityResultLauncher<Intent>
    private lateinit var dialogListener: BathmosListener
    /**
     * The provider is resolved on first access, which is the launcher request in onCreate.
     */
    private val mCtaProvider: IBathmosApiProvider by lazy {
        IBathmosApiProvider.resolve()
    }

    private fun ctaAgree() {
        Logger.i(TAG, "ctaAgree navigate")
        AppRuntime.getInstance().initMainProcessSensitiveApi()
        Logger.delegate = DefaultLogger() // 接管日志
        // LiveData.setValue updates at once and must run on the main thread, unlike postValue.
        sessionViewModel.networkLiveData.setValue(true)

        val event = EventActionBean()
        event.eventFlag = "main_init_sdk"
        SendEventHelper.sendProcessEventData(activity, event)

        activateReport()  //激活上报统计
    }

    private val ctaManager: IBathmosApiProvider
        get() = mCtaProvider


    override fun onCreate(owner: LifecycleOwner) {
        Logger.i(TAG, "onCreate")

        dialogListener = object : BathmosListener {
            override fun confirm() {
                Logger.i(TAG, "onCreate cta confirm")
                ctaAgree()
            }

            override fun cancel() {
                Logger.i(TAG, "onCreate cta cancel ")
                activity.finish()
            }

            override fun show() {
                Logger.i(TAG, "onCreate cta show ")
            }

            // Takes the same path as confirm, so setup also runs when no dialog is needed.
            override fun onAlreadyAgreed() {
                ctaAgree()
            }

        }
        // The !! throws if the provider returns no launcher, which makes onCreate fail before
        // launching.
        ctaLauncher = ctaManager.createBathmosLauncher(activity, dialogListener)!!
        ctaManager.launchBathmos(ctaLauncher, activity, dialogListener)
    }

    companion object {
        private const val TAG = "BathMosCtaObserver"
    }
}
