/*
 * Turns ad lifecycle callbacks into tracking requests that are posted over HTTP in the background.
 * Each callback builds a small params map, and trackEvent adds the current account IDs to make a
 * TrackDataReq. postTrackRequest then launches a coroutine that waits for the call's result and
 * logs either the outcome or the exception. Failures stay inside this class and are never returned
 * to callers. Only onClick also sends a cross-process event.
 */
package com.misadex.ipspace.ad.mengbao.model

import android.annotation.SuppressLint
import com.wx.desktop.common.util.AccountUtil
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.common.network.http.HttpApi
import com.wx.desktop.core.httpapi.model.TrackDataReq
import com.wx.desktop.core.util.ContextUtil
import app.datastore.SendEventHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger3

class FeibaoTrackVideoAdEventHandler(private val httpApi: HttpApi, dispatcher: CoroutineDispatcher = Dispatchers.IO) : AdEventHandler {
    /**
     * The scope lives as long as the handler, and its dispatcher defaults to IO because the
     * request below blocks its thread.
     */
    private val scope: CoroutineScope = CoroutineScope(dispatcher)

    @SuppressLint("CheckResult")
    private fun postTrackRequest(req: TrackDataReq) {
        // Callers return at once. The try/catch keeps a failed request from escaping the launch
        // and cancelling this shared scope for later events.
        scope.launch {
            try {
                // blockingGet waits on the worker thread until the call yields a value or throws.
                val success: Boolean = httpApi.postTrack(req).blockingGet()
                Logger3.logger.i(TAG, "postTrackRequest: success=$success , req=$req")
            } catch (e: Exception) {
                Logger3.logger.e(TAG, "postTrackRequest $req", e)
            }
        }
    }

    private fun trackEvent(eventType: String, eventName: String, params:Map<String,Any>) {
        // Account IDs are read at each event, so every request carries whatever account is current
        // at that moment.
        postTrackRequest(TrackDataReq(AccountUtil.getZmAccountID(),AccountUtil.getOpenId(),eventType,eventName,params))
    }

    override fun onAdComplete(isClosed: Boolean, isSuccess: Boolean) {
        // isClosed is not sent; only success maps to result_id 1 or 0.
        trackEvent("is_complete", "广告完成",mapOf("result_id" to if (isSuccess) 1 else 0))
    }

    override fun onMessageBack(time: Long) {
        trackEvent("message_back", "请求回传",mapOf("time" to time))
    }

    override fun onBonus(isRewarded: Boolean, reported: Boolean) {
        trackEvent("bonus", "奖励验证",mapOf("result_id" to if (isRewarded) 1 else 0))
    }

    override fun onShow(isShown: Boolean) {
        trackEvent("show", "广告展示",mapOf("result_id" to 1))
    }

    override fun onRequestError(code: Int, time: Long) {
        // This uses the same type and name as onMessageBack, plus error_code, so load failures and
        // load timings share one event.
        trackEvent("message_back", "请求回传",mapOf("time" to time,"error_code" to code))
    }

    override fun onClick(isClicked: Boolean) {
        // The click is first broadcast as a process event, then tracked.
        SendEventHelper.sendProcessEventData(ContextUtil.getContext(),
            EventActionBean().apply {
                eventFlag = "EVENT_ON_AD_CLICK"
                jsonData = "true"
            })
        trackEvent("click", "广告点击",mapOf("result_id" to 1))
    }

    override fun onPlay(isSuccess: Boolean) {
        trackEvent("play", "素材播放",mapOf("result_id" to if (isSuccess) 1 else 0))
    }

    companion object {
        private const val TAG = "Mengbao:TrackVideoAd"
    }
}
