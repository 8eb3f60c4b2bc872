/*
 * Reports ad events (click, close, request result, reward, view and skip) by one of two paths,
 * chosen by taskType. For VIDEO_AD and INTERSTITIAL_AD, the fields are packed as JSON into an
 * EventActionBean and handed to SendEventHelper as a process event. Every other taskType builds a
 * parameter map from a Tracker base map and sends it through trackAdEvent. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.misadex.ipspace.ad.mengbao.model

import app.datastore.SendEventHelper
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import org.json.JSONObject
import logging.Logger3

class AdTracker {

    /**
     * 广告点击
     */
    fun onAdClick(taskType: String, adsId: String?, source: String?) {
        // VIDEO_AD and INTERSTITIAL_AD go to reportBathmosTrack and return at once, so no map is
        // built for them. The same check opens every on* method.
        if ("VIDEO_AD" == taskType || "INTERSTITIAL_AD" == taskType) {
            reportBathmosTrack("ad_click", "click", taskType, null, adsId, null)
            return
        }

        // toMutableMap gives a fresh copy, so the extra keys never touch the map Tracker returned.
        // A null source or adsId becomes an empty string.
        val params = Tracker.clickParams().toMutableMap()
        params["source"] = source ?: ""
        params["taskType"] = taskType
        params["adsId"] = adsId ?: ""
        // On a click isAward is always an empty string. onAdClose sends the real value, but under
        // the key adResult.
        params["isAward"] = ""
        trackAdEvent("ad_click", "广告点击", params)
    }

    /**
     * 广告关闭
     */
    fun onAdClose(taskType: String, adsId: String?, source: String?, isAward: Boolean) {
        if ("VIDEO_AD" == taskType || "INTERSTITIAL_AD" == taskType) {
            // The Boolean becomes the string "true" or "false" in the adResult JSON field.
            reportBathmosTrack("ad_close", "click", taskType, null, adsId, isAward.toString())
            return
        }

        val params = Tracker.clickParams().toMutableMap()
        params["source"] = source ?: ""
        params["taskType"] = taskType
        params["adsId"] = adsId ?: ""
        // On this path the Boolean goes into the map as is, not as a string.
        params["adResult"] = isAward
        trackAdEvent("ad_close", "广告关闭", params)
    }

    /**
     * 广告请求结果
     */
    fun onAdRequestResult(
        adRequest: String?,
        taskType: String,
        adResult: String,
        adsId: String?,
        source: String?
    ) {
        if ("VIDEO_AD" == taskType || "INTERSTITIAL_AD" == taskType) {
            reportBathmosTrack("adv_result", "request", taskType, adRequest, adsId, adResult)
            return
        }

        // Request results start from requestParams and views from viewParams. All the
        // other events start from clickParams.
        val params = Tracker.requestParams().toMutableMap()
        params["source"] = source ?: ""
        params["taskType"] = taskType
        params["adsId"] = adsId ?: ""
        params["adResult"] = adResult
        // adRequest is added only when it is non-null, so a null leaves the key out. The Bathmos
        // path writes an empty string instead.
        adRequest?.let { params["adRequest"] = it }
        trackAdEvent("adv_result", "广告请求结果", params)
    }

    /**
     * 广告奖励
     */
    fun onAdReward(taskType: String, adsId: String?, source: String?) {
        if ("VIDEO_AD" == taskType || "INTERSTITIAL_AD" == taskType) {
            reportBathmosTrack("ad_reward", "click", taskType, null, adsId, null)
            return
        }

        val params = Tracker.clickParams().toMutableMap()
        params["source"] = source ?: ""
        params["taskType"] = taskType
        params["adsId"] = adsId ?: ""
        trackAdEvent("ad_reward", "广告奖励", params)
    }

    /**
     * 广告曝光
     */
    fun onAdView(taskType: String, adsId: String?, source: String?) {
        if ("VIDEO_AD" == taskType || "INTERSTITIAL_AD" == taskType) {
            reportBathmosTrack("ad_view", "view", taskType, null, adsId, null)
            return
        }

        val params = Tracker.viewParams().toMutableMap()
        params["source"] = source ?: ""
        params["taskType"] = taskType
        params["adsId"] = adsId ?: ""
        trackAdEvent("ad_view", "广告曝光", params)
    }

    /**
     * 广告跳过
     */
    fun onAdJump(taskType: String, adsId: String?, source: String?) {
        if ("VIDEO_AD" == taskType || "INTERSTITIAL_AD" == taskType) {
            reportBathmosTrack("ad_jump", "click", taskType, null, adsId, null)
            return
        }

        val params = Tracker.clickParams().toMutableMap()
        params["source"] = source ?: ""
        params["taskType"] = taskType
        params["adsId"] = adsId ?: ""
        trackAdEvent("ad_jump", "广告跳过", params)
    }

    /**
     * 触发埋点
     */
    fun trackAdEvent(id: String, name: String, params: Map<String, Any>) {
        // Every map-based event shares the same page and category arguments; only id and params
        // differ.
        Tracker.trackEvent("adPage", "interact_ad", id, params)
    }

    /**
     * Bathmos广告上报触发新埋点上报
     */
    private fun reportBathmosTrack(
        eventId: String,
        type: String,
        taskType: String,
        adRequest: String?,
        adsId: String?,
        adResult: String?
    ) {
        // eventFlag marks the bean as a Bathmos ad report, and the fields travel as a JSON string
        // in jsonData.
        val eventBean = EventActionBean().apply {
            eventFlag = "EVENT_BATHMOS_AD_REPORT_TRACK"
            jsonData = JSONObject().apply {
                put("event_id", eventId)
                put("type", type)
                put("taskType", taskType)
                put("adsId", adsId ?: "")
                put("adRequest", adRequest ?: "")
                // JSONObject.put with a null value removes the key. So click, reward, view and
                // skip events carry no adResult field, while a null adsId or adRequest becomes an
                // empty string.
                put("adResult", adResult)
            }.toString()
        }
        Logger3.i(TAG, "notifyBathmosAdReportTrack:【${eventBean.jsonData}】")
        SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), eventBean)
    }

    companion object  {
        private const val TAG = "TrackAdEventHandler"
    }
}
