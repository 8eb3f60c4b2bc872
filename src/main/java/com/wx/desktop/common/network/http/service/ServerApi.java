/*
 * Declares Retrofit POST endpoints for device and account login, password and phone binding,
 * verification codes, profile display info, account deletion, resource and app update checks,
 * notices and user configuration. Each request body is a HashMap serialized by the converter the
 * Retrofit instance is built with; getFreeRolesList sends no body. Retrofit treats the trailing
 * Continuation parameter as the form of a Kotlin suspend call, so a coroutine caller receives the
 * decoded response. Most responses wrap their payload in ItemResponse; getResourceDownloadInfo
 * decodes directly into GetResDownloadInfoRsp.
 */
package com.wx.desktop.common.network.http.service;

import com.google.gson.JsonObject;
import com.wx.desktop.core.httpapi.model.config.RespConfig;
import com.wx.desktop.core.httpapi.response.AppUpdateInfo;
import com.wx.desktop.core.httpapi.response.GetResDownloadInfoRsp;
import com.wx.desktop.core.httpapi.response.ItemResponse;
import com.wx.desktop.core.httpapi.response.NoticeDetailList;
import com.wx.desktop.core.httpapi.response.UserInfoResponse;

import java.util.HashMap;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths without a leading slash resolve against the base URL's path. The path for getFreeRolesList
 * starts with a slash, so it resolves from the host root and drops any path the base URL carries.
 * userLogin is the only method whose map takes Object values.
 */
public interface ServerApi {
    // 设备id登录
    @POST("user/auth/device")
    Object machineIdLogin(@Body HashMap<String, String> param, Continuation<? super ItemResponse<String>> continuation);

    // 登录接口
    @POST("user/login")
    Object userLogin(@Body HashMap<String, Object> param, Continuation<? super ItemResponse<JsonObject>> continuation);

    // 用户身份校验
    @POST("user/auth")
    Object userAuth(@Body HashMap<String, String> param, Continuation<? super ItemResponse<String>> continuation);

    // 修改密码
    @POST("user/update")
    Object resetPassword(@Body HashMap<String, String> param, Continuation<? super ItemResponse<String>> continuation);

    // 绑定/换绑手机号
    @POST("user/bindPhone")
    Object bindAccount(@Body HashMap<String, String> param, Continuation<? super ItemResponse<String>> continuation);

    // 校验验证码并获取token
    @POST("user/authToken")
    Object checkAuthCode(@Body HashMap<String, String> param, Continuation<? super ItemResponse<String>> continuation);

    // 获取验证码
    @POST("user/authCode")
    Object sendAuthCode(@Body HashMap<String, String> param, Continuation<? super ItemResponse<String>> continuation);

    // 获取个人展示信息
    @POST("user/queryHeader")
    Object requestUserDisplayInfo(@Body HashMap<String, String> param, Continuation<? super ItemResponse<UserInfoResponse>> continuation);

    // 注销个人账户
    @POST("user/cancel")
    Object deleteAccount(@Body HashMap<String, String> param, Continuation<? super ItemResponse<String>> continuation);

    // 获取资源下载信息
    @POST("user/resVersion")
    Object getResourceDownloadInfo(@Body HashMap<String, String> param, Continuation<? super GetResDownloadInfoRsp> continuation);

    // 获取免费角色
    @POST("/user/loginPageRes")
    Object getFreeRolesList(Continuation<? super ItemResponse<JsonObject>> continuation);

    // 查询应用版本更新
    @POST("user/appVersion")
    Object checkAppUpdate(@Body HashMap<String, String> param, Continuation<? super ItemResponse<AppUpdateInfo>> continuation);

    // 查询公告
    @POST("user/getServerNotice")
    Object getNotices(@Body HashMap<String, String> param, Continuation<? super ItemResponse<NoticeDetailList>> continuation);

    // 获取Config
    @POST("user/config")
    Object getUserConfig(@Body HashMap<String, String> param, Continuation<? super ItemResponse<RespConfig>> continuation);
}
