/*
 * Declares POST endpoints whose full URL is passed on each call through Retrofit's @Url. Each
 * endpoint sends a string map as its body and carries a @ParamSignPath value that repeats its API
 * path. The companion builds these URLs by appending a path to a base. getFinalUrl and
 * getUpdateServerFinalUrl prefer an override stored in SpUtils and otherwise use EnvConfig.
 * getGameServerBaseUrl falls back to a fixed address, and the track, promotion and device-bind
 * helpers always use EnvConfig's log base. Bases are read on every call, so a newly saved override
 * applies to the next URL built. No separator is inserted, so every base must end with '/' for a
 * path such as user/changeRole to join correctly.
 */
package com.wx.desktop.common.network.http.service

import android.text.TextUtils
import app.config2.EnvConfig
import com.google.gson.JsonObject
import com.wx.desktop.api.bathmos.model.RoleResourceUpdateRsp
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.annotation.ParamSignPath
import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.httpapi.response.HolidayResponse
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import com.wx.desktop.core.httpapi.response.ItemResponse
import com.wx.desktop.core.httpapi.response.OpenApiResponse
import com.wx.desktop.core.httpapi.response.SecKeyResponse
import com.wx.desktop.core.httpapi.response.SimpleResultResponse
import com.wx.desktop.core.httpapi.response.UserMonthCardInfoRsp
import logging.Logger3
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface DynamicServerApi {
    companion object {
        /**
         * Example: if an update URL is saved, getUpdateServerFinalUrl("user/scriptVersion")
         * returns that URL followed by user/scriptVersion. If the saved URL is null or empty,
         * EnvConfig's cdnUrl becomes the prefix.
         */
        fun getUpdateServerFinalUrl(apiPath: String): String {
            val url = SpUtils.getUpdateUrl()
            Logger3.Logger2.i("http:DynamicSvcApi","getUpdateServerFinalUrl changUrl=$url")
            val ret =
                if (!android.text.TextUtils.isEmpty(url)) {
                    url + apiPath
                } else {
                    EnvConfig.get().cdnUrl + apiPath
                }
            Logger3.Logger2.i("http:DynamicSvcApi","getUpdateServerFinalUrl url: $ret")
            return ret
        }

        /**
         * Unlike the other helpers, the fallback here is a fixed game-server address written in
         * the code, and a missing override is logged as a warning.
         */
        fun getGameServerBaseUrl(apiUrl: String): String {
            val url = SpUtils.getGameServerUrl()
            val ret = if (android.text.TextUtils.isEmpty(url)) {
                Logger3.Logger2.w("http:DynamicSvcApi", "getGameServerBaseUrl: sp address is null, fallback to default")
                "https://all-g1.gameserver.example:7512/$apiUrl"
            } else {
                url + apiUrl
            }
            return ret
        }

        /**
         * Has no override: it always returns the configured host plus the fixed verification path.
         */
        fun getGooglePayVerifyUrl(): String {
            return EnvConfig.get().host + "sdk/google/payVerify"
        }

        fun getTrackUrl(path: String): String{
            val ret = EnvConfig.get().logUrl + path
            Logger3.Logger2.i("http:DynamicSvcApi", "getTrackUrl: $ret")
            return ret
        }

        /**
         * Base for most calls in HttpApiImpl. A null or empty override from SpUtils falls back to
         * the value EnvConfig exposes as webSocketUrl.
         */
        fun getFinalUrl(apiUrl: String): String {
            val changUrl = SpUtils.getPingUrlChang()
            Logger3.Logger2.i("http:DynamicSvcApi", "getFinalUrl changUrl=$changUrl")
            val ret =
                if (!TextUtils.isEmpty(changUrl)) {
                    changUrl + apiUrl
                } else {
                    EnvConfig.get().webSocketUrl + apiUrl
                }
            Logger3.Logger2.i("http:DynamicSvcApi", "getFinalUrl url: $ret")
            return ret
        }

        /**
         * Uses the same log base as getTrackUrl and getAscribeDeviceBindUrl.
         */
        fun getPromotionActiveUrl(path: String): String{
            val ret = EnvConfig.get().logUrl + path
            Logger3.Logger2.i("http:DynamicSvcApi", "getPromotionActiveUrl: $ret")
            return ret
        }

        fun getAscribeDeviceBindUrl(path: String): String{
            val ret = EnvConfig.get().logUrl + path
            Logger3.Logger2.i("http:DynamicSvcApi", "getAscribeDeviceBindUrl: $ret")
            return ret
        }
    }

    // 获取补丁更新消息
    @ParamSignPath(value = "user/scriptVersion")
    @POST
    suspend fun getPatchUpdateInfo(@Url url: String, @Body body: HashMap<String, String>): ItemResponse<HotfixPatchInfo>

    /**
     * Returns the response type directly instead of an envelope, so HttpApiImpl passes it through
     * without unwrapping.
     */
    @ParamSignPath(value = "user/resVersionList")
    @POST
    suspend fun checkRoleResourceUpdate(
        @Url url: String,
        @Body body: HashMap<String, String>
    ): RoleResourceUpdateRsp


    /**
     * HttpApiImpl reads only booleanResult from this reply and discards it.
     */
    @ParamSignPath(value = "push/updateToken")
    @POST
    suspend fun updatePushTokenUrl(@Url url:String, @Body body: HashMap<String, String>): com.wx.desktop.core.httpapi.response.SimpleResultResponse

    // 上传设备信息
    @ParamSignPath(value = "transform/phoneData")
    @POST
    suspend fun uploadPhoneData(@Url url:String, @Body body: HashMap<String, String>): SimpleResultResponse

    /**
     * useMothCardRole and getUserMonthCardInfo both resolve their URL through getFinalUrl in
     * HttpApiImpl.
     */
    @ParamSignPath(value = "transform/roleTryChoice")
    @POST
    suspend fun useMothCardRole(@Url url:String, @Body body: HashMap<String, String>): SimpleResultResponse

    @ParamSignPath(value = "transform/roleTryPop")
    @POST
    suspend fun getUserMonthCardInfo(@Url url:String, @Body body: HashMap<String, String>): ItemResponse<UserMonthCardInfoRsp>

    // 修改用户形象
    @ParamSignPath(value = "user/changeRole")
    @POST
    suspend fun changeRole(@Url url:String, @Body body: HashMap<String, String>): SimpleResultResponse

    @ParamSignPath(value = "user/cancel")
    @POST
    suspend fun deleteAccount(@Url url:String, @Body body: HashMap<String, String>): ItemResponse<String>

    @ParamSignPath(value = "user/querySecKey")
    @POST
    suspend fun getWallpaperSecKey(@Url url:String, @Body body: HashMap<String, String>): ItemResponse<SecKeyResponse>

    @ParamSignPath(value = "transform/logData")
    @POST
    suspend fun logData(@Url url:String, @Body body: HashMap<String, String>): SimpleResultResponse

    // 同步用户数据(内购)
    @ParamSignPath(value = "transform/charge")
    @POST
    suspend fun transformCharge(@Url url:String, @Body body: HashMap<String, String>): ItemResponse<JsonObject>

    // 同步用户数据(内购)
    @ParamSignPath(value = "transform/charge")
    @POST
    suspend fun charge(@Url url: String, @Body body: HashMap<String, String>): ItemResponse<Any>

    // 同步用户数据(内购)
    @ParamSignPath(value = "user/charge")
    @POST
    suspend fun userCharge(@Url url: String, @Body body: HashMap<String, String>): ItemResponse<JsonObject>

    /**
     * Called with a URL from getTrackUrl, unlike most endpoints here, which use getFinalUrl.
     */
    @ParamSignPath(value = "data/log/upload")
    @POST
    suspend fun track(@Url url: String, @Body body: HashMap<String, String>): SimpleResultResponse

    @ParamSignPath(value = "transform/holidayRes")
    @POST
    suspend fun holidayResReq(@Url url: String, @Body body: HashMap<String, String>): ItemResponse<HolidayResponse>
    
    @ParamSignPath(value = "transform/ping")
    @POST
    suspend fun postPing(
        @Url url: String, @Body body: HashMap<String, String>
    ): ItemResponse<PingResponse>

    /**
     * Device binding and promotion return OpenApiResponse rather than SimpleResultResponse, and
     * HttpApiImpl reads booleanResult from both.
     */
    @ParamSignPath(value = "monpod/deviceBind")
    @POST
    suspend fun ascribeDeviceBind(
        @Url url: String, @Body body: HashMap<String, String>
    ): OpenApiResponse

    @ParamSignPath(value = "promotion/active")
    @POST
    suspend fun promotionActive(
        @Url url: String, @Body body: HashMap<String, String>
    ): OpenApiResponse

    /**
     * The body carries purchaseToken and orderID, built by HttpApiImpl.verifyGooglePlayPurchase.
     */
    @ParamSignPath(value = "sdk/google/payVerify")
    @POST
    suspend fun verifyGooglePay(
        @Url url: String, @Body body: HashMap<String, String>
    ): SimpleResultResponse
}
