/*
 * Runs one rewarded-video session on the Lorvevia SDK, reporting each step to an AdEventHandler
 * and exposing progress as a PlayStatus state flow. The constructor configures and initializes the
 * SDK and records success in initialized, which gates showVideoAd. loadAdAndPlay resets the
 * per-session flags, keeps the activity weakly and requests an ad. AdLoadListener then routes the
 * result to onAdLoadFinished, which shows the ad and attaches the interaction listener. Those
 * callbacks share the rewarded and videoCompleted flags, so that completion and reward events fire
 * once per path.
 */
package com.misadex.ipspace.ad.mengbao.model

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.misadex.ipspace.ad.mengbao.ui.LoadingAdActivity
import com.lorvevia.union.ad.sdk.LorveviaAdConfig
import com.lorvevia.union.ad.sdk.LorveviaAdParam
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.LorveviaInitCallback
import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig
import com.lorvevia.union.ad.sdk.reward.LorveviaRewardVideoAd
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.util.ContextUtil
import app.datastore.SendEventHelper
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger3
import wb.PlayStatus

class MengbaoSdkManager(private val app: Application, val adEventHandler: AdEventHandler, debugMode: Boolean, appName: String) {
    /**
     * The activity is held weakly so the asynchronous load does not keep it alive; release clears
     * it.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * loadAdAndPlay returns this same instance for every session, and it starts as Idle.
     */
    private val playStatus: MutableStateFlow<PlayStatus> = MutableStateFlow(PlayStatus.Idle)
    private var rewardVideoAd: LorveviaRewardVideoAd? = null
    private var rewardFlag = false
    /**
     * Status emissions are queued to the main thread in the order updatePlayStatus is called.
     */
    private val scope = MainScope()
    /**
     * Set by onReward and read by onVideoComplete and onAdClose to avoid duplicate completion and
     * reward notices.
     */
    private var rewarded = false
    private var videoCompleted = false
    private var initialized: Boolean = false

    init {
        // An init failure reported through the callback goes to onRequestError with time 0,
        // because no load timing exists yet.
        val adConfig = LorveviaAdConfig.Builder()
            .setAppId("YOUR_LORVEVIA_APP_ID")
            .setAppName(appName)
            .debug(debugMode)
            .setCsjAppId("YOUR_CSJ_APP_ID")
            .setGdtAppId("YOUR_GDT_APP_ID")
            .setInitCallBack(object : LorveviaInitCallback {
                override fun onSuccess() {
                    Logger3.logger.i(TAG, "mengbao ad init success: ")
                }

                override fun onFail(errorCode: Int, errorMessage: String?) {
                    Logger3.logger.e(TAG, "LorveviaInitCallback onFail: $errorCode, $errorMessage")
                    adEventHandler.onRequestError(errorCode, 0L)
                }
            }).setPrivacyConfig(PhoneStatePrivacyConfig()).build()
        // If init throws, initialized stays false, onRequestError gets 90001 and showVideoAd later
        // refuses to start.
        try {
            LorveviaAdSDK.init(app, adConfig)
            initialized = true
        } catch (throwable: Throwable) {
            val error = "init sdk err ${throwable.message}"
            adEventHandler.onRequestError(90001, 0L)
            Logger3.logger.e(TAG, error)
        }
    }

    /**
     * Broadcasts the reward outcome across processes; for example, success=false gives data
     * {"ad_success":false} with code 0.
     */
    private fun notifyRewardUser(success: Boolean) {
        val baen = EventActionBean()

        baen.eventFlag = "EVENT_ON_AD_FINISHED"
        val enterJson = """
            {"code":0,"msg":null, "data":{"ad_success":$success}}
        """.trimIndent()
        baen.jsonData = enterJson
        Logger3.logger.i(TAG, "notifyBathmosRewardUser:【" + baen.jsonData + "】")
        SendEventHelper.sendProcessEventData(
            ContextUtil.getContext(),
            baen
        )
    }

    /**
     * startTime is captured when the load is requested, so both the error and success paths can
     * measure elapsed time.
     */
    inner class AdLoadListener(private val startTime: Long) : RewardVideoAdListener {
        override fun onError(errorCode: Int, errorMessage: String?) {
            Logger3.logger.i(
                TAG,
                "onAdLoadFinished onError code = $errorCode, errorMessage = $errorMessage"
            )
            // For example, a request at 1000 ms that fails at 1750 ms reports 750.
            val loadTimeCost = System.currentTimeMillis() - startTime
            val codedException = CodedException(
                errorCode,
                errorMessage ?: "loadTimeCost =$loadTimeCost, code=$errorCode"
            )
            adEventHandler.onRequestError(errorCode, loadTimeCost)
            updatePlayStatus(PlayStatus.Error(codedException))
            // The qualifier targets the manager's release, which frees the SDK and activity before
            // the failed reward is announced.
            this@MengbaoSdkManager.release()
            notifyRewardUser(false)
        }

        override fun onRewardVideoAdLoad(ad: LorveviaRewardVideoAd?) {
            onAdLoadFinished(ad, startTime)
        }
    }


    private fun onAdLoadFinished(ad: LorveviaRewardVideoAd?, startTime: Long) {
        val costTime = System.currentTimeMillis() - startTime
        // The load time is reported before the null check, so it is sent even when the ad object
        // is missing.
        adEventHandler.onMessageBack(costTime)
        val videoAd = requireVideoAd(ad, costTime)
        if (videoAd == null) {
            return
        }
        Logger3.logger.i(TAG, "onAdLoadFinished cost=$costTime, $ad")
        // The activity may have been collected; the Error status is already emitted inside
        // requireActivity, so here the ad is destroyed and no reward is announced.
        val activity = requireActivity()
        if (activity == null) {
            videoAd.onDestroy()
            notifyRewardUser(false)
            return
        }
        // The ad is kept so a later loadAdAndPlay can replay it while it is still valid.
        this.rewardVideoAd = videoAd
        Logger3.logger.i(TAG, "onAdLoadFinished play ad")
        // The listener is attached before showing, so callbacks fired during show reach the
        // handler.
        setInteractionListener(videoAd)
        videoAd.showRewardVideoAd(activity)
        updatePlayStatus(PlayStatus.Playing)
    }

    /**
     * The exception is never thrown; it is only logged and used as the Error payload, and let
     * discards it to return null.
     */
    private fun requireActivity(): Activity? = activityRef?.get()
        ?: IllegalStateException("activity not exist.").apply {
            Logger3.logger.e(TAG, "requireActivityIsNotNull", this)
            updatePlayStatus(PlayStatus.Error(this))
        }.let { null }

    /**
     * Returns the ad unchanged, or null after emitting an Error status and calling onRequestError
     * with 90002 and the load cost.
     */
    private fun requireVideoAd(ad: LorveviaRewardVideoAd?, costMs: Long) = ad
        ?: run {
            Logger3.logger.e(TAG, "requireVideoAdIsNotNull() called with: videoAd is null")
            updatePlayStatus(
                PlayStatus.Error(
                    ThirdSdkErr(
                        90002,
                        "result ad object is null",
                    )
                )
            )
            adEventHandler.onRequestError(90002, costMs)
            null
        }

    /**
     * Called at the start of every loadAdAndPlay so flags from a previous session cannot suppress
     * events.
     */
    private fun reset() {
        updatePlayStatus(PlayStatus.Idle)
        videoCompleted = false
        rewarded = false
        rewardFlag = false
    }

    private fun bindActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    class PhoneStatePrivacyConfig : LorveviaPrivacyConfig() {
        /**
         * Tells the SDK it may use phone state.
         */
        override fun isCanUsePhoneState(): Boolean = true
    }

    private fun setInteractionListener(videoAd: LorveviaRewardVideoAd) {
        videoAd.setRewardAdInteractionListener(object : RewardAdEventListener {
            override fun onAdClick() {
                adEventHandler.onClick(true)
            }

            override fun onAdClose() {
                Logger3.logger.i(
                    TAG,
                    "onAdClose reward=$rewarded, complete=$videoCompleted"
                )
                updatePlayStatus(PlayStatus.Closed)
                // 给出奖励和结束事件
                if (!rewarded) {
                    notifyRewardUser(false)
                }
                if (!rewarded && !videoCompleted) {
                    adEventHandler.onAdComplete(true, false)
                }
                if (!videoCompleted) {
                    adEventHandler.onPlay(false)
                }

                // Each close frees the SDK, the ad and the activity.
                release()
            }

            override fun onAdShow() {
                adEventHandler.onShow(true)
            }

            override fun onRenderFail(errorCode: Int, errorMessage: String?) {
                Logger3.logger.e(
                    TAG,
                    "onRenderFail() called with: code = $errorCode, msg = $errorMessage"
                )
                adEventHandler.onPlay(false)
            }

            override fun onReward(ad_success: Boolean) {
                Logger3.logger.i(TAG, "onReward:$ad_success, complete=$videoCompleted")
                // The flag is set before onAdClose reads it.
                rewarded = ad_success
                rewardFlag = ad_success
                adEventHandler.onBonus(ad_success, true)
                if (ad_success) {
                    // 开始奖励发放
                    notifyRewardUser(true)
                    //领取奖励结束
                    if (!videoCompleted) {
                        adEventHandler.onAdComplete(true, true)
                    }
                }
            }

            override fun onSkippedVideo() {
                Logger3.logger.i(TAG, "onSkippedVideo: ")
            }

            override fun onVideoComplete() {
                Logger3.logger.i(TAG, "onVideoComplete")
                videoCompleted = true
                adEventHandler.onPlay(true)
                if (!rewarded) {
                    adEventHandler.onAdComplete(true, true)
                }
            }

            override fun onVideoError() {
                Logger3.logger.e(TAG, "onVideoError: ")
                adEventHandler.onPlay(false)
            }
        })
    }

    /**
     * The returned Job is not awaited by any caller here.
     */
    private fun updatePlayStatus(status: PlayStatus): Job = scope.launch {
        playStatus.emit(status)
    }

    fun loadAdAndPlay(activity: Activity): MutableStateFlow<PlayStatus> {
        reset()

        // A cached valid ad is shown at once, with no activity binding and no new load, and the
        // method returns early.
        rewardVideoAd?.takeIf { it.isValid }?.also {
            Logger3.logger.i(TAG, "loadAdAndPlay: ad valid playing")
            it.showRewardVideoAd(activity)
            updatePlayStatus(PlayStatus.Playing)
            return playStatus
        }
        bindActivity(activity)
        val adParam = LorveviaAdParam.Builder()
            .setVolumeOn(false)
            .setContext(activity)
            .build()
        Logger3.logger.i(TAG, "loadAdAndPlay: begin")
        LorveviaAdSDK.getLoadManager()
            .loadRewardVideoAd(adParam, AdLoadListener(System.currentTimeMillis()))
        return playStatus
    }

    fun release() {
        // Releases the SDK globally, destroys the current ad and drops the activity reference.
        LorveviaAdSDK.release()
        rewardVideoAd?.onDestroy()
        activityRef?.clear()
        activityRef = null
    }
    fun showVideoAd(){
        // Without a successful init, no loading screen is started.
        if (!initialized){
            Logger3.logger.e(TAG, "showVideoAd: mengbao sdk not init.")
            return
        }
        val i = Intent(app, LoadingAdActivity::class.java)
        // NEW_TASK is required when starting an activity from the application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        app.startActivity(i)
    }

    companion object {
        private const val TAG = "Mengbao:SdkManager"
    }
}
