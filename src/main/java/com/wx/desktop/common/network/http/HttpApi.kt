package com.wx.desktop.common.network.http

import com.google.gson.JsonObject
import com.wx.desktop.api.bathmos.model.RoleResourceUpdateRsp
import com.wx.desktop.core.httpapi.model.AuthCodeCheckRequest
import com.wx.desktop.core.httpapi.model.DeleteAccountRequest
import com.wx.desktop.core.httpapi.model.MachineIdLoginRequest
import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.httpapi.model.ResetPwdRequest
import com.wx.desktop.core.httpapi.model.SendAuthCodeRequest
import com.wx.desktop.core.httpapi.model.TrackDataReq
import com.wx.desktop.core.httpapi.model.UserAuthRequest
import com.wx.desktop.core.httpapi.model.config.RespConfig
import com.wx.desktop.core.httpapi.request.AppUpdateRequest
import com.wx.desktop.core.httpapi.request.ChangeRoleReq
import com.wx.desktop.core.httpapi.request.GetUserConfigReq
import com.wx.desktop.core.httpapi.request.GetWallpaperSecKeReq
import com.wx.desktop.core.httpapi.request.HolidayResReqBean
import com.wx.desktop.core.httpapi.request.PostPingReq
import com.wx.desktop.core.httpapi.request.UploadPhoneDataReq
import com.wx.desktop.core.httpapi.request.UserMonthCardInfoReq
import com.wx.desktop.core.httpapi.request.UserMonthCardRoleReq
import com.wx.desktop.core.httpapi.response.AppUpdateInfo
import com.wx.desktop.core.httpapi.response.GetResDownloadInfoRsp
import com.wx.desktop.core.httpapi.response.HolidayResponse
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import com.wx.desktop.core.httpapi.response.SecKeyResponse
import com.wx.desktop.core.httpapi.response.UserMonthCardInfoRsp

/** The app server's calls (main process); [HttpApiImpl] implements them over [HttpClient]. */
interface HttpApi {
    suspend fun getFreeRolesData(): JsonObject
    suspend fun getResDownloadInfo(type: Int): GetResDownloadInfoRsp
    suspend fun getUserConfig(req: GetUserConfigReq): RespConfig
    suspend fun checkAppUpdate(req: AppUpdateRequest): AppUpdateInfo
    suspend fun resetPassword(req: ResetPwdRequest): String
    suspend fun sendAuthCode(req: SendAuthCodeRequest): String
    suspend fun userCharge(map: HashMap<String, String>): String
    suspend fun transformCharge(map: HashMap<String, String>): String
    suspend fun track(req: TrackDataReq): Boolean
    suspend fun changeRole(url: String, req: ChangeRoleReq): Boolean
    suspend fun holidayResReq(url: String, req: HolidayResReqBean): HolidayResponse
    suspend fun checkRoleResourceUpdate(map: HashMap<String, String>): RoleResourceUpdateRsp
    suspend fun postPing2(url: String, req: PostPingReq): PingResponse
    suspend fun ascribeDeviceBind(params: HashMap<String, String>): Boolean
    suspend fun promotionActive(params: HashMap<String, String>): Boolean
    suspend fun checkAuthCode(req: AuthCodeCheckRequest): String
    suspend fun useMothCardRole(req: UserMonthCardRoleReq): Boolean
    suspend fun getUserMonthCardInfo(req: UserMonthCardInfoReq): UserMonthCardInfoRsp
    suspend fun bindAccount(req: UserAuthRequest): String
    suspend fun getWallpaperSecKey(req: GetWallpaperSecKeReq): SecKeyResponse
    suspend fun deleteAccount(req: DeleteAccountRequest): String
    suspend fun userAuth(req: UserAuthRequest): String
    suspend fun uploadPhoneData(url: String, request: UploadPhoneDataReq): Boolean
    suspend fun machineIdLogin(request: MachineIdLoginRequest): String
    suspend fun getHotfixPatchUpdate(version: Long, type: Int): HotfixPatchInfo
}
