/*
 * Loads a reward video ad through the Lorvevia SDK and plays it on a caller's activity, reporting
 * progress through a state flow created for each call. loadAndPlay starts the request with a
 * RewardLoadListener. If the loaded ad is valid and the activity reference still resolves, the
 * listener binds interaction callbacks, stores the ad and shows it. Every state change goes
 * through updateAdStatus, which emits from a coroutine on the main scope. Lifecycle moments go to
 * the AdTracker, and the reward and close moments are also broadcast as process events.
 * activityRef and rewardVideoAd are instance state, and each new load overwrites them.
 */
package com.misadex.ipspace.ad.mengbao.model

import ad.load.AdLoadState
import android.app.Activity
import android.app.Application
import android.content.Intent
import app.datastore.SendEventHelper
import com.misadex.ipspace.ad.mengbao.ui.LoadingAdActivity
import com.lorvevia.union.ad.sdk.LorveviaAdParam
import com.lorvevia.union.ad.sdk.LorveviaAdSDK
import com.lorvevia.union.ad.sdk.LorveviaLoadManager
import com.lorvevia.union.ad.sdk.reward.LorveviaRewardVideoAd
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import logging.Logger2
import java.lang.ref.WeakReference

/**
 * 激励视频广告播放管理
 */
class RewardVideoAdManager(
    private val app: Application,
    private val eventHandler: AdTracker
) {

    companion object {
        private const val TAG = "Mengbao:RewardVideoAdManager"
    }

    /**
     * All state emissions are launched in this scope, so they run on the main dispatcher instead
     * of inline on the calling thread.
     */
    private var adScope: CoroutineScope = MainScope()

    /**
     * Held weakly so the manager alone does not keep the activity alive. Each loadAndPlay replaces
     * it, and the load callback checks it before showing.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Set only after the ad has passed validation and its interaction listener is bound.
     */
    private var rewardVideoAd: LorveviaRewardVideoAd? = null

    private var loadManager: LorveviaLoadManager = LorveviaAdSDK.getLoadManager()


    /**
     * Returns at once with the flow in Idle, and the SDK callbacks fill it in later. A normal run
     * goes Loading, Pending (shown), then Closed. Error may replace any step, and a click emits
     * Skipped.
     */
    fun loadAndPlay(activity: Activity, adsId: String?): MutableStateFlow<AdLoadState> {
        val adStateFlow = MutableStateFlow<AdLoadState>(AdLoadState.Idle)

        activityRef = WeakReference(activity)

        val adParam: LorveviaAdParam =
            LorveviaAdParam.Builder().setVolumeOn(false).setContext(activity).build()

        //创建spi广告实例
        Logger2.i(TAG, "loadAdAndPlay: begin adsId:$adsId")
        // Used by the listener for load time, e.g. a start at 1000 and an error at 1350 gives
        // loadTimeCost 350 in the fallback message.
        val startTime = System.currentTimeMillis()
        SendEventHelper.sendEvent("START_OTHER_ACTIVITY", "true")
        // pageName is passed as an empty string, so every onAdRequestResult from this load reports
        // "".
        loadManager.loadRewardVideoAd(
            adParam,
            RewardLoadListener(adsId, startTime, this, adStateFlow, "", activity)
        )

        // This will typically still read Idle, because updateAdStatus emits from a launched
        // coroutine rather than inline.
        Logger2.d(TAG, "showRewardVideoAd: ${adStateFlow.value}")

        return adStateFlow
    }

    /**
     * One instance per load request, carrying that request's id, start time and flow. It also
     * keeps a strong reference to the activity it will show on.
     */
    private class RewardLoadListener(
        private val adId: String?,
        private val startTime: Long,
        private val manager: RewardVideoAdManager,
        private val adStateFlow: MutableStateFlow<AdLoadState>,
        private val pageName: String,
        private val activity: Activity
    ) : RewardVideoAdListener {
        override fun onError(code: Int, errorMessage: String?) {
            Logger2.e(
                TAG,
                "onAdLoadFinished adsId:$adId, onError code = $code, errorMessage = $errorMessage"
            )
            val loadTimeCost = System.currentTimeMillis() - startTime
            // When the SDK gives no message, this builds one such as "loadTimeCost =350, code=5".
            val message = errorMessage ?: "loadTimeCost =$loadTimeCost, code=$code"
            val error = CodedException(code, message)
            manager.updateAdStatus(adStateFlow, AdLoadState.Error(error))
            manager.eventHandler.onAdRequestResult(pageName, "VIDEO_AD", "AD_FAULT", adId, null)
        }

        override fun onRewardVideoAdLoad(rewardVideoAd: LorveviaRewardVideoAd?) {
            val loadTimeCost = System.currentTimeMillis() - startTime
            Logger2.i(TAG, "onRewardVideoAdLoad cost=$loadTimeCost, $rewardVideoAd")

            // A null ad or one that reports itself invalid ends the request with ThirdSdkErr 90002
            // and an AD_FAULT result, and nothing is shown.
            if (rewardVideoAd == null || !rewardVideoAd.isValid) {
                val error = ThirdSdkErr(90002, "rewardVideoAd is invalid")

                manager.updateAdStatus(adStateFlow, AdLoadState.Error(error))
                manager.eventHandler.onAdRequestResult(pageName, "VIDEO_AD", "AD_FAULT", adId, null)
                return
            }

            // the ad is shown on the activity passed in, the weak reference only guards that it is still alive
            if (manager.activityRef?.get() == null) {
                val error = IllegalStateException(
                    "activity is null"
                )

                manager.updateAdStatus(adStateFlow, AdLoadState.Error(error))
                manager.eventHandler.onAdRequestResult(pageName, "VIDEO_AD", "AD_FAULT", adId, null)
                return
            }

            // Callbacks are bound before showRewardVideoAd, so onAdShow and the later events reach
            // this flow.
            manager.bindAdListener(rewardVideoAd, pageName, adId, adStateFlow)
            manager.rewardVideoAd = rewardVideoAd
            Logger2.i(TAG, "onAdLoadFinished play ad")

            // Loading is emitted only after the load has succeeded, just before showing, not when
            // the request starts.
            manager.updateAdStatus(adStateFlow, AdLoadState.Loading)
            manager.rewardVideoAd!!.showRewardVideoAd(activity)
            manager.eventHandler.onAdRequestResult(pageName, "VIDEO_AD", "AD_SUCCESS", adId, null)
        }
    }

    /**
     * 打开加载广告的页面
     */
    fun openLoadingActivity(adId: String?) {
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP brings
        // back an existing LoadingAdActivity in the task instead of stacking another one. The id
        // travels under the key "adsId".
        val intent = Intent(app, LoadingAdActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("adsId", adId)
        app.startActivity(intent)
    }

    /**
     * The returned Job can be ignored. Since a StateFlow conflates, an emit equal to the current
     * value is dropped, and rapid emits may reach a collector as only the last one.
     */
    fun updateAdStatus(
        adStateFlow: MutableStateFlow<AdLoadState>,
        status: AdLoadState
    ): Job = adScope.launch {
        adStateFlow.emit(status)
    }

    /**第三方调用父组件的控制方法*/
    private fun notifyAdClose(adId: String?) {
        // org.json drops a key that is put with a null value, so "msg" is absent. For adId "a1"
        // the payload is {"code":0,"data":{"ad_id":"a1"}}, and with a null adId, data is {}.
        val eventBean = EventActionBean()
        //事件风格
        eventBean.eventFlag = "EVENT_ON_AD_CLOSE"
        //事件代码
        val code = 0
        //事件描述
        val msg = null
        //事件内容
        val data = JSONObject()
        data.put("ad_id", adId)
        val jsonObj = JSONObject()
        jsonObj.put("code", code)
        jsonObj.put("msg", msg)
        jsonObj.put("data", data)
        eventBean.jsonData = jsonObj.toString()
        Logger2.i(TAG, "notifyBathmosAdClose:【" + eventBean.jsonData + "】")
        SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), eventBean)
    }

    /**
     * 第三方调用父组件的控制方法
     */
    private fun notifyRewardUser(adId: String?, isComplete: Boolean) {
        // The value passed as isComplete is the SDK's reward success flag from onReward. As in
        // notifyAdClose, "msg" and a null adId are left out of the JSON.
        val eventBean = EventActionBean()
        //事件风格
        eventBean.eventFlag = "EVENT_ON_AD_FINISHED"
        //事件内容
        val data = JSONObject()
        data.put("ad_success", isComplete)
        data.put("ad_id", adId)
        val jsonObj = JSONObject()
        //事件代码
        jsonObj.put("code", 0)
        //事件描述
        jsonObj.put("msg", null)
        //事件内容
        jsonObj.put("data", data)
        eventBean.jsonData = jsonObj.toString()
        Logger2.i(TAG, "notifyBathmosRewardUser:【" + eventBean.jsonData + "】")
        SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), eventBean)
    }

    private fun bindAdListener(
        ad: LorveviaRewardVideoAd,
        pageName: String, adId: String?,
        adStateFlow: MutableStateFlow<AdLoadState>
    ) {
        // Captured by the listener below. It becomes true only if onVideoComplete fires, and is
        // reported to the tracker on close.
        var isComplete = false
        val adInteractionListener: RewardAdEventListener = object : RewardAdEventListener {
            override fun onAdShow() {
                Logger2.i(TAG, "onAdShow")
                SendEventHelper.sendEvent("EVENT_SELF_OPEN_PAGE", "show video ad")
                updateAdStatus(adStateFlow, AdLoadState.Pending)
                eventHandler.onAdView("VIDEO_AD", adId, null)
            }

            override fun onAdClick() {
                Logger2.i(TAG, "onAdClick")
                SendEventHelper.sendEvent("EVENT_SELF_OPEN_PAGE", "show video ad")
                // A click moves the flow to Skipped and reports the click to the tracker.
                updateAdStatus(adStateFlow, AdLoadState.Skipped)
                eventHandler.onAdClick("VIDEO_AD", adId, null)
            }

            override fun onVideoComplete() {
                Logger2.i(TAG, "onVideoComplete")
                isComplete = true
            }

            override fun onReward(success: Boolean) {
                Logger2.i(TAG, "onReward:" + success + ", complete=" + isComplete)

                // The broadcast uses the SDK's success flag, and isComplete appears only in the
                // log.
                notifyRewardUser(adId, success)
                eventHandler.onAdReward("VIDEO_AD", adId, null)
            }

            override fun onSkippedVideo() {
                Logger2.i(TAG, "onSkippedVideo: ")
                eventHandler.onAdJump("VIDEO_AD", adId, null)
            }

            override fun onAdClose() {
                Logger2.i(TAG, "onAdClose complete=$isComplete")
                //广告关闭了
                updateAdStatus(adStateFlow, AdLoadState.Closed)
                Logger2.i(TAG, "onAdClose: 用户关闭广告")
                notifyAdClose(adId)
                // The tracker receives isComplete, which stays false if the user closes before the
                // video completes.
                eventHandler.onAdClose("VIDEO_AD", adId, null, isComplete)
            }

            override fun onVideoError() {
                Logger2.e(TAG, "onVideoError: ")

                // Video errors and render failures share code 90012 and differ only in message.
                // The SDK's render code and msg are only logged.
                val error = ThirdSdkErr(
                    90012,
                    "激励视频广告视频错误"
                )

                updateAdStatus(adStateFlow, AdLoadState.Error(error))
                eventHandler.onAdRequestResult(pageName, "VIDEO_AD", "AD_FAULT", adId, null)
            }

            override fun onRenderFail(code: Int, msg: String?) {
                Logger2.e(TAG, "onRenderFail() called with: code = $code, msg = $msg")
                val error = ThirdSdkErr(
                    90012,
                    "激励视频广告渲染失败"
                )
                updateAdStatus(adStateFlow, AdLoadState.Error(error))
                eventHandler.onAdRequestResult(pageName, "VIDEO_AD", "AD_FAULT", adId, null)
            }
        }
        ad.setRewardAdInteractionListener(adInteractionListener)
    }

}
