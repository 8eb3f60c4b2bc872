/*
 * Implements the HTTP API on two service interfaces created by the HttpClient, and also serves as
 * an IPC handler. processRequest maps a numeric action to an ipc* method, which parses the JSON
 * payload with parseJson, calls the matching public suspend method, and turns the Gson-serialized
 * result into an IpcMessage keyed by the caller's request id. Most public methods build a
 * parameter map from a request object and choose a URL, either through DynamicServerApi's
 * companion helpers or through ServerApi's own paths. They then unwrap the server envelope with
 * unwrapResult or booleanResult. executeJsRequest works differently: it sends a GET or POST with
 * OkHttp and always returns a JSON string.
 */
package com.wx.desktop.common.network.http

import app.account.AccountApi
import android.os.Build
import androidx.core.os.bundleOf
import app.codec.CodecCapabilityTester
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.wx.desktop.api.bathmos.model.RoleResourceUpdateRsp
import com.wx.desktop.common.network.http.service.DynamicServerApi
import com.wx.desktop.common.network.http.service.ServerApi
import com.wx.desktop.core.httpapi.model.AuthCodeCheckRequest
import com.wx.desktop.core.httpapi.model.DeleteAccountRequest
import com.wx.desktop.core.httpapi.model.JsHttpRequest
import com.wx.desktop.core.httpapi.model.LoginRequest
import com.wx.desktop.core.httpapi.model.MachineIdLoginRequest
import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.httpapi.model.ResetPwdRequest
import com.wx.desktop.core.httpapi.model.SendAuthCodeRequest
import com.wx.desktop.core.httpapi.model.TrackDataReq
import com.wx.desktop.core.httpapi.model.UserAuthRequest
import com.wx.desktop.core.httpapi.model.config.RespConfig
import com.wx.desktop.core.httpapi.request.AppUpdateRequest
import com.wx.desktop.core.httpapi.request.ChangeRoleReq
import com.wx.desktop.core.httpapi.request.CreateOrderReq
import com.wx.desktop.core.httpapi.request.GetNoticesReq
import com.wx.desktop.core.httpapi.request.GetResDownloadInfoReq
import com.wx.desktop.core.httpapi.request.GetUserConfigReq
import com.wx.desktop.core.httpapi.request.GetWallpaperSecKeReq
import com.wx.desktop.core.httpapi.request.HolidayResReqBean
import com.wx.desktop.core.httpapi.request.HotfixPatchUpdateRequest
import com.wx.desktop.core.httpapi.request.PostPingReq
import com.wx.desktop.core.httpapi.request.UploadPhoneDataReq
import com.wx.desktop.core.httpapi.request.UserInfoReq
import com.wx.desktop.core.httpapi.request.UserMonthCardInfoReq
import com.wx.desktop.core.httpapi.request.UserMonthCardRoleReq
import com.wx.desktop.core.httpapi.response.AppUpdateInfo
import com.wx.desktop.core.httpapi.response.GetResDownloadInfoRsp
import com.wx.desktop.core.httpapi.response.HolidayResponse
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import com.wx.desktop.core.httpapi.response.NoticeDetailList
import com.wx.desktop.core.httpapi.response.SecKeyResponse
import com.wx.desktop.core.httpapi.response.UserInfoResponse
import com.wx.desktop.core.httpapi.response.UserMonthCardInfoRsp
import com.wx.desktop.core.util.ContextUtil
import app.ipc.IpcMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger3
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import runtime.AppRuntime
import desktop.state.DesktopState
import app.util.GsonUtil
import app.util.MemoryUtil
import app.util.NetworkUtil

class HttpApiImpl(private val serviceManager: HttpClient) : BaseHttpApi(), HttpApi {

    /**
     * This is a getter, not a stored value: each access calls serviceManager.createService again,
     * and this class keeps nothing between calls.
     */
    private val dynamicServerApi: DynamicServerApi
        get() = serviceManager.createService(DynamicServerApi::class.java)

    private val serverApi: ServerApi
        get() = serviceManager.createService(ServerApi::class.java)


    /**
     * If the call is still running after 5000 ms, withTimeout cancels it and throws
     * TimeoutCancellationException to the caller.
     */
    override suspend fun getFreeRolesData(): JsonObject = runIoWithTimeout(5000) {
        serverApi.getFreeRolesList().unwrapResult()
    }

    /**
     * Gathers device facts for the resource request: the app version code, device model, available
     * memory in GB, the runtime account id (0 when absent) and a codec test result. The literal
     * zeros are passed unchanged into the other positional fields.
     */
    override suspend fun getResDownloadInfo(type: Int): GetResDownloadInfoRsp {
        val appVersion = NetworkUtil.getVersionCode(ContextUtil.getApplication())
        val phoneModel = Build.MODEL
        val phoneMem = MemoryUtil.getAvailableMemoryGb(ContextUtil.getApplication())
        val zmAccountId = AppRuntime.getInstance().accountId ?: 0L
        val codecTest = CodecCapabilityTester(ContextUtil.getApplication()).getTestResultInt()
        return requestResDownloadInfo(
            GetResDownloadInfoReq(
                zmAccountId, type, appVersion, 0, 0, phoneModel, phoneMem, 0, codecTest
            )
        )
    }

    /**
     * Not wrapped in runIoWithTimeout, so it runs on the caller's dispatcher with no deadline
     * beyond what the HTTP client applies.
     */
    override suspend fun getUserConfig(req: GetUserConfigReq): RespConfig {
        Logger3.debug("HttpApiImpl", "getUserConfig() called with: req = $req")
        val responseBody = serverApi.getUserConfig(req.toHashMap())
        return responseBody.unwrapResult()
    }

    override suspend fun checkAppUpdate(req: AppUpdateRequest): AppUpdateInfo {
        return this.serverApi.checkAppUpdate(req.hashMap()).unwrapResult()
    }

    /**
     * Uses the 7000 ms limit that the account and auth calls below also use.
     */
    override suspend fun resetPassword(req: ResetPwdRequest): String = runIoWithTimeout(7000) {
        serverApi.resetPassword(req.hashMap()).unwrapResult()
    }

    override suspend fun sendAuthCode(req: SendAuthCodeRequest): String = runIoWithTimeout(7000) {
        serverApi.sendAuthCode(req.hashMap()).unwrapResult()
    }

    /**
     * Dispatch for handleAsync, and every branch answers with reqId. Only action -10 requires a
     * non-null payload up front, because param!! throws NullPointerException. The other actions
     * pass null on to parseJson, which throws InvalidParameterException. An unlisted action fails
     * with UnsupportedOperationException, and handleAsync turns all of these into onError.
     */
    override suspend fun processRequest(reqId: String, action: Int, param: String?): IpcMessage {
        return when (action) {
            -1 -> ipcGetUserConfig(reqId, param)
            -9 -> ipcAdTrack(reqId, param)
            -4 -> ipcChangeRole(reqId, param)
            -5 -> ipcGetNotices(reqId, param)
            -7 -> ipcCreateOrder(reqId, param)
            -2 -> ipcGetUserDisplayInfo(reqId, param)
            -10 -> ipcJsRequest(reqId, param!!)
            -8 -> ipcTrialUserMonthCardRole(reqId, param)
            -3 -> ipcPostPing(reqId, param)
            else -> throw UnsupportedOperationException("unknown action $action")
        }
    }

    private suspend fun ipcGetUserConfig(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, GetUserConfigReq::class.java)
        return wrapResult(getUserConfig(req), reqId)
    }

    /**
     * 订单
     */
    private suspend fun ipcCreateOrder(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, CreateOrderReq::class.java)
        return wrapResult(createOrder(req), reqId)
    }

    /**
     * Posts to transform/charge under the base chosen by getFinalUrl. The payload comes back
     * untyped as Any, and wrapResult serializes it again as it was parsed.
     */
    suspend fun createOrder(req: CreateOrderReq): Any {
        return dynamicServerApi.charge(DynamicServerApi.getFinalUrl("transform/charge"), req.toHashMap()).unwrapResult()
    }

    /**
     * 获取公告列表
     */
    private suspend fun ipcGetNotices(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, GetNoticesReq::class.java)
        return wrapResult(getNotices(req), reqId)
    }

    suspend fun getNotices(req: GetNoticesReq): NoticeDetailList {
        return this.serverApi.getNotices(req.toHashMap()).unwrapResult()
    }


    /**
     * 检查资源更新
     */
    suspend fun requestResDownloadInfo(req: GetResDownloadInfoReq): GetResDownloadInfoRsp {
        // Returns the response type directly, with no unwrapResult step, unlike most calls in this
        // class.
        return this.serverApi.getResourceDownloadInfo(req.toHashMap())
    }

    /**
     * 显示层用户信息
     */
    private suspend fun ipcGetUserDisplayInfo(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, UserInfoReq::class.java)
        return wrapResult(getUserDisplayInfo(req), reqId)
    }

    suspend fun getUserDisplayInfo(req: UserInfoReq): UserInfoResponse {

        return this.serverApi.requestUserDisplayInfo(req.toHashMap()).unwrapResult()
    }


    /**
     * 用户主动充值
     */
    override suspend fun userCharge(map: HashMap<String, String>): String {
        // Uses the game-server base rather than getFinalUrl. The unwrapped payload must be a JSON
        // object, or the cast throws ClassCastException.
        val url = DynamicServerApi.getGameServerBaseUrl("user/charge")
        Logger3.info("HttpApiImpl", "userCharge api url: $url")
        return (dynamicServerApi.userCharge(url, map).unwrapResult() as JsonObject).toString()
    }

    override suspend fun transformCharge(map: HashMap<String, String>): String {
        // Same path as createOrder, but the payload is typed as JsonObject and returned as its
        // JSON text.
        val url = DynamicServerApi.getFinalUrl("transform/charge")
        Logger3.info("HttpApiImpl", "transformCharge url: $url")
        return (dynamicServerApi.transformCharge(url, map).unwrapResult() as JsonObject).toString()
    }

    /**
     * 事迹打点
     */
    private suspend fun ipcAdTrack(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, TrackDataReq::class.java)
        return wrapResult(track(req), reqId)
    }

    /**
     * Changes the caller's req.data before sending: it writes the account id (0 when absent) under
     * ZmAccountID and DesktopState.mode under app_version, replacing any values already there. The
     * URL comes from the log base, and only the boolean outcome is returned.
     */
    override suspend fun track(req: TrackDataReq): Boolean {
        req.data["ZmAccountID"] = AppRuntime.getInstance().accountId ?: 0L
        req.data["app_version"] = DesktopState.mode
        return dynamicServerApi.track(DynamicServerApi.getTrackUrl("data/log/upload"), req.toHashMap()).booleanResult
    }

    /**
     * 切换角色 主形象 切换
     */
    private suspend fun ipcChangeRole(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, ChangeRoleReq::class.java)
        // The URL is resolved on each request, so a base override saved in SpUtils applies from
        // the next call on.
        return wrapResult(changeRole(DynamicServerApi.getFinalUrl("user/changeRole"), req), reqId)
    }

    override suspend fun changeRole(url: String, req: ChangeRoleReq): Boolean {
        return dynamicServerApi.changeRole(url, req.toHashMap()).booleanResult
    }

    override suspend fun holidayResReq(url: String, req: HolidayResReqBean): HolidayResponse {
        Logger3.debug("HttpApiImpl", "holidayResReq() called with: req = $req")
        return dynamicServerApi.holidayResReq(url, req.toHashMap()).unwrapResult()
    }

    /**
     * Returns the typed response as it arrives, with no envelope unwrapping.
     */
    override suspend fun checkRoleResourceUpdate(map: HashMap<String, String>): RoleResourceUpdateRsp {
        return dynamicServerApi.checkRoleResourceUpdate(DynamicServerApi.getFinalUrl("user/resVersionList"), map)
    }

    override suspend fun postPing2(url: String, req: PostPingReq): PingResponse {
        Logger3.debug("HttpApiImpl", "postPing() called with: req = $req")
        return dynamicServerApi.postPing(url, req.toHashMap()).unwrapResult()
    }

    /**
     * Device binding and promotion activation both build their URL from EnvConfig's log base and
     * return only booleanResult.
     */
    override suspend fun ascribeDeviceBind(params: HashMap<String, String>): Boolean {
        val finalUrl: String = DynamicServerApi.getAscribeDeviceBindUrl("monpod/deviceBind")
        return dynamicServerApi.ascribeDeviceBind(finalUrl, params).booleanResult
    }

    override suspend fun promotionActive(params: HashMap<String, String>): Boolean {
        val finalUrl: String = DynamicServerApi.getPromotionActiveUrl("promotion/active")
        return dynamicServerApi.promotionActive(finalUrl, params).booleanResult
    }

    override suspend fun checkAuthCode(req: AuthCodeCheckRequest): String = runIoWithTimeout(7000) {
        serverApi.checkAuthCode(req.hashMap()).unwrapResult()
    }

    /**
     * param cannot be null here, because processRequest has already applied !! to it.
     */
    private suspend fun ipcJsRequest(reqId: String, param: String): IpcMessage {
        val req: JsHttpRequest = parseJson(param, JsHttpRequest::class.java)
        // The reply is already JSON text for the script, keyed by the script's own reqId.
        return IpcMessage(
            reqId, executeJsRequest(
                req.reqId, req.isPost, req.url,
                req.headers, req.params
            )
        )
    }

    /**
     * Sends a request defined by the script straight through OkHttp, bypassing the service
     * interfaces, and returns JSON text instead of throwing. A 2xx reply with a body gives reqId,
     * code and the body as data. A non-2xx reply gives reqId, httpCode and, when present,
     * responseString. A null body or any exception gives GsonUtil's error JSON with code 700. For
     * example, a 404 whose body is "x" yields reqId, httpCode 404 and responseString "x".
     */
    suspend fun executeJsRequest(reqId: String, isPost: Boolean, url: String, headerJson: String, param: String): String {
        Logger3.info("HttpApiImpl", "jsRequest() called with: reqId = $reqId, isPost = $isPost, url = $url, params = $param, headers = $headerJson")
        return try {
            val builder: Request.Builder = Request.Builder().url(url)
            // POST always sends param as an application/json body, and GET ignores param.
            if (isPost) {
                builder.post(RequestBody.create(MediaType.parse("application/json"), param))
            } else {
                builder.get()
            }
            // Headers arrive as a JSON object of strings, and a null value is sent as an empty
            // header value. An empty headerJson skips header parsing entirely.
            if (headerJson.isNotEmpty()) {
                val type = object : TypeToken<Map<String, String?>>() {}.type
                val headerMap: Map<String, String?> = Gson().fromJson(headerJson, type)
                for (key in headerMap.keys) {
                    builder.addHeader(key, headerMap[key] ?: "")
                }
            }
            val request: Request = builder.build()

            // Requires serviceManager to be an ApiServiceMgr; any other HttpClient makes the cast
            // throw, and the catch turns that into a 700 reply. blockingGet and execute both block
            // the current thread, which is on Dispatchers.IO when the call comes through
            // handleAsync.
            val clientDeferred = (serviceManager as ApiServiceMgr).getClient()
            val client = clientDeferred.blockingGet()

            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                if (null != response.body()) {
                    val json = JSONObject().also { json ->
                        json.put("reqId", reqId)
                        json.put("code", response.code())
                        // ResponseBody.string() consumes the body, so the text is read only once.
                        json.put("data", response.body()!!.string())
                    }
                    json.toString()
                } else {
                    GsonUtil.buildErrorJson(reqId, 700, IllegalStateException("invalid server response: null")).toString()
                }
            } else {
                val json: JSONObject = buildErrorObject(reqId, response.code())
                // read response text if any
                val text: String? = response.body()?.string()
                if (null != text) {
                    json.put("responseString", text)
                }
                json.toString()
            }
        } catch (tr: Throwable) {
            Logger3.error("HttpApiImpl", "jsPost: ", tr)
            GsonUtil.buildErrorJson(reqId, 700, tr).toString()
        }
    }

    private suspend fun ipcPostPing(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, PostPingReq::class.java)
        // The ping URL is resolved here, while postPing2 itself takes whatever URL it is given.
        return wrapResult(postPing2(DynamicServerApi.getFinalUrl("transform/ping"), req), reqId)
    }


    private suspend fun ipcTrialUserMonthCardRole(reqId: String, param: String?): IpcMessage {
        val req = parseJson(param, UserMonthCardRoleReq::class.java)
        val data = useMothCardRole(req)
        return wrapResult(data, reqId)
    }


    override suspend fun useMothCardRole(req: UserMonthCardRoleReq): Boolean {
        return dynamicServerApi.useMothCardRole(DynamicServerApi.getFinalUrl("transform/roleTryChoice"), req.toHashMap()).booleanResult
    }

    /**
     * Sends token and provider to push/updateToken and discards the boolean outcome. Any failure
     * is logged and swallowed, so callers cannot tell whether the update worked.
     */
    suspend fun updatePushToken(state: String, owner: String) {
        val map = HashMap<String, String>()
        map["token"] = state
        map["provider"] = owner
        val finalUrl = DynamicServerApi.getFinalUrl("push/updateToken")
        try {
            dynamicServerApi.updatePushTokenUrl(
                finalUrl, map
            ).booleanResult
            Logger3.info("HttpApiImpl", "updatePushToken: ok")
        } catch (t: Throwable) {
            Logger3.error("HttpApiImpl", "updatePushToken: ", t)
        }
    }

    override suspend fun getUserMonthCardInfo(req: UserMonthCardInfoReq): UserMonthCardInfoRsp {
        return dynamicServerApi.getUserMonthCardInfo(DynamicServerApi.getFinalUrl("transform/roleTryPop"), req.toHashMap()).unwrapResult()
    }

    suspend fun userLogin(req: LoginRequest): JsonObject = runIoWithTimeout(7000) {
        serverApi.userLogin(req.toHashMap()).unwrapResult()
    }

    /**
     * Blocks on the signed-in account to add its token to the parameters, using an empty string
     * when the token is null. blockingGet does not respond to coroutine cancellation, so the 7000
     * ms timeout can take effect only after it returns.
     */
    override suspend fun bindAccount(req: UserAuthRequest): String = runIoWithTimeout(7000) {
        serverApi.bindAccount(req.hashMap().apply { put("token", AccountApi.get().getSignInAccount().blockingGet().token.orEmpty()) }).unwrapResult()
    }

    /**
     * Sends the purchase token and order id to the verification path under the configured host,
     * and returns only the boolean outcome.
     */
    suspend fun verifyGooglePlayPurchase(purchaseToken: String, orderId: String): Boolean {
        val params = hashMapOf(
            "purchaseToken" to purchaseToken,
            "orderID" to orderId
        )
        return dynamicServerApi.verifyGooglePay(DynamicServerApi.getGooglePayVerifyUrl(), params).booleanResult
    }

    override suspend fun getWallpaperSecKey(req: GetWallpaperSecKeReq): SecKeyResponse {
        return dynamicServerApi.getWallpaperSecKey(DynamicServerApi.getFinalUrl("user/querySecKey"), req.toHashMap()).unwrapResult()
    }

    override suspend fun deleteAccount(req: DeleteAccountRequest): String = runIoWithTimeout(7000) {
        serverApi.deleteAccount(req.hashmap()).unwrapResult()
    }

    /** The IPC reply to request [reqId]: the result as JSON. */
    private fun wrapResult(result: Any, reqId: String) = IpcMessage(reqId, Gson().toJson(result))

    /**
     * Error replies use the key httpCode, while successful replies use code, so a script can tell
     * them apart by key.
     */
    private fun buildErrorObject(reqId: String, httpCode: Int): JSONObject {
        val json = JSONObject()
        json.put("reqId", reqId)
        json.put("httpCode", httpCode)
        return json
    }

    companion object {
        /**
         * Moves block onto Dispatchers.IO and cancels it after timeoutMilli ms with
         * TimeoutCancellationException. For example, runIoWithTimeout(7000) fails if the server
         * call has not finished within 7 s.
         */
        suspend fun <T> runIoWithTimeout(timeoutMilli: Long, block: suspend CoroutineScope.() -> T): T {
            return withContext(Dispatchers.IO) {
                withTimeout(timeoutMilli, block = block)
            }
        }
    }

    override suspend fun userAuth(req: UserAuthRequest): String = runIoWithTimeout(7000) {
        serverApi.userAuth(req.hashMap()).unwrapResult()
    }

    override suspend fun uploadPhoneData(url: String, request: UploadPhoneDataReq): Boolean {
        val map = request.toHashMap()
        Logger3.debug("HttpApiImpl", "uploadPhoneData() called with: map = $map")
        return dynamicServerApi.uploadPhoneData(url, map).booleanResult
    }

    override suspend fun machineIdLogin(request: MachineIdLoginRequest): String = runIoWithTimeout(7000) {
        serverApi.machineIdLogin(request.hashMap()).unwrapResult()
    }

    override suspend fun getHotfixPatchUpdate(version: Long, type: Int): HotfixPatchInfo {
        // Blocks on fetchUserInfo to get the account id as a string. The URL uses the
        // update-server base instead of getFinalUrl.
        val request = HotfixPatchUpdateRequest(
            accountID = AccountApi.get().fetchUserInfo(bundleOf()).blockingGet().accountID.toString(),
            appVersionCode = NetworkUtil.getVersionCode(ContextUtil.getApplication()),
            scriptVersion = version,
            type = type
        )

        return dynamicServerApi.getPatchUpdateInfo(
            DynamicServerApi.getUpdateServerFinalUrl("user/scriptVersion"), request.hashmap()
        ).unwrapResult()
    }
}
