/*
 * Adds common account and device fields to events and sends them to the Umeng and Feibao trackers.
 * Every sending entry point first calls fillCommonFields, which writes into the TrackData's own
 * map. It then calls track on one tracker or on both. Exceptions raised while filling or
 * dispatching are caught and logged, so callers never see them. The two trackers are created
 * lazily on first use and shared by all calls. The three params helpers build starting maps for
 * click, request and view events.
 */
package com.wx.desktop.common.track

import android.os.Build
import app.util.NetworkUtil
import app.account.AccountApi
import com.wx.desktop.common.track.bean.TrackData
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import org.json.JSONObject
import logging.Logger3
import runtime.AppRuntime
import user.data.UserDataStore
import java.util.HashMap

/**
 * [Tracker]) 页面统计和管理类
 */
object Tracker {

    private val umengTracker: UmengTracker by lazy {
        UmengTracker()
    }

    private val feibaoTracker: FeibaoTracker by lazy {
        FeibaoTracker()
    }

    /**
     * Umeng comes first, then Feibao. Both get the same TrackData, so both see the same filled
     * map.
     */
    private val trackers: List<BaseTracker> by lazy { listOf(umengTracker, feibaoTracker) }

    //页面点击打点参数
     fun clickParams(eventResult:String ="empty")=
        mapOf<String,Any>("type" to "click","pageMode" to "nativePage","eventResult" to eventResult)

    // 页面请求打点参数
     fun requestParams(eventResult:String = "empty")=
        mapOf<String,Any>("type" to "request","pageMode" to "nativePage","eventResult" to eventResult)

    // 页面曝光打点参数
     fun viewParams(eventResult:String  ="empty")=
        mapOf<String,Any>("type" to "view","pageMode" to "nativePage","eventResult" to eventResult)

    /**
     * 从json中上报事件
     * */
    fun trackFromJson(data:String){
        // Malformed JSON throws from the constructor, and that exception is not caught here.
        // optString gives "" for a missing key.
        val root = JSONObject(data)
        val eventId: String = root.optString("event_id")
        val logTag: String = root.optString("log_tag")
        // log_map is optional. Without it the event carries only the common fields.
        val logMap: JSONObject? = root.optJSONObject("log_map")
        val logParams = HashMap<String, Any>()
        if (logMap != null) {
            val iterator: Iterator<*> = logMap.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = logMap.opt(key.toString())
                // Numbers and booleans are kept as they are. Anything else, such as text, nested
                // objects or arrays, is stored as its toString text; for example {"a":[1,2]}
                // stores "[1,2]".
                if (value is Number) {
                    logParams[key.toString()] = value
                } else if (value is Boolean) {
                    logParams[key.toString()] = value
                } else if (value == null) {
                    logParams[key.toString()] = ""
                } else {
                    logParams[key.toString()] = value.toString()
                }
            }
        }
        // The event goes only to Umeng, with an empty logType; tag and eventId come from the JSON.
        trackToUmeng(TrackData(
            "",logTag,eventId,logParams
        ))
    }

    /**
     * 向所有实现BaseTracker的类上报事件
     * @param data 打点数据
     * @see TrackData
     */
    fun trackAll(data: TrackData){
        try {
            // The map is changed in place, so the caller's TrackData ends up holding the added
            // fields.
            fillCommonFields(data)
            trackers.forEach {
                it.track(data)
            }
        } catch (e: Exception) {
            Logger3.e("Tracker","track 埋点上报失败 error:${e.message}")
        }
    }

    fun trackEvent(logType:String,tag:String,eventId:String,data:Map<String,Any>){
            // toMutableMap copies the map, so fillCommonFields never changes the caller's map.
            trackAll(TrackData(logType,tag,eventId,data.toMutableMap()))
    }

    fun trackToFeibao(data: TrackData){
        try {
            fillCommonFields(data)
            feibaoTracker.track(data)
        } catch (e: Exception) {
            Logger3.e("Tracker","trackToFeibao 埋点上报失败 error:${e.message}")
        }
    }

    fun trackToUmeng(data: TrackData){
        try {
            fillCommonFields(data)
            umengTracker.track(data)
        } catch (e: Exception) {
            Logger3.e("Tracker","trackToUmeng 埋点上报失败 error:${e.message}")
        }
    }

    /**
     * A field is added only when its key is missing, so values the caller supplies win. For
     * example, "source" set to "x" stays "x". data.data must be mutable.
     */
    private fun fillCommonFields(data: TrackData ) {
            val context = ContextUtil.getContext()
            // 0L stands in when there is no account. The same value also keys the UserDataStore
            // below.
            val accountId = AppRuntime.getInstance().getAccountId()?:0L
            data.data.let {
                // 用户id userId
                if (!it.containsKey("accountId")) {
                    it["accountId"] = accountId
                }
                // 渠道
                if (!it.containsKey("source")) {
                    it["source"] = SpUtils.getSource()
                }
                // 会员状态
                if (!it.containsKey("memberState")) {
                    val userDataStore = UserDataStore(accountId.toString())
                    // A MEMBER_TYPE that won't parse as an int, for example "abc", becomes 0. A
                    // value of "2" becomes 2.
                    val memberType = userDataStore.getData("MEMBER_TYPE").toIntOrNull()
                    it["memberState"] = memberType ?: 0
                }
                // 用户登录状态
                if (!it.containsKey("loginStatus")) {
                    it["loginStatus"] = AccountApi.get().isLoggedIn
                }
                // 包名
                if (!it.containsKey("appPackage")) {
                    it["appPackage"] = context.packageName
                }
                // 手机的品牌
                if (!it.containsKey("brand")) {
                    it["brand"] = Build.BRAND
                }
                // 机型
                if (!it.containsKey("model")) {
                    it["model"] = Build.MODEL
                }
                // 安卓系统
                if (!it.containsKey("androidVersion")) {
                    it["androidVersion"] = Build.VERSION.RELEASE
                }
                // 企业id
                if (!it.containsKey("enterId")) {
                    it["enterId"] = ContextUtil.getInitializer().getChannel()
                }
                // app版本
                if (!it.containsKey("appVersion")) {
                    it["appVersion"] = NetworkUtil.getVersionCode(context)
                }
                // oaid
                if (!it.containsKey("oaid")) {
                    it["oaid"] = SpUtils.getMachineId()
                }
                // tag
                if (!it.containsKey("log_tag")) {
                    // tag and eventId are copied into the map as well, so receivers that read only
                    // the map still get them.
                    it["log_tag"] = data.tag
                }
                // eventId
                if (!it.containsKey("event_id")) {
                    it["event_id"] = data.eventId
                }
            }
    }
}
