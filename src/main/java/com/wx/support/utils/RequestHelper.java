/*
 * Sends the heartbeat ping and the role-change request to the server, and spreads the ping result
 * to local storage and other components. sendPingRequest checks the URL and account, builds a
 * PostPingReq and returns a Single whose subscription runs sendPingWithRetry. That method blocks
 * on each HTTP attempt and asks shouldRetry whether to try again. On success it passes the
 * response to handlePingResult before emitting it. handlePingResult is public and static, so it
 * can also consume a response obtained elsewhere.
 */
package com.wx.support.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import ad.load.VideoAdService;

import app.util.NetworkUtil;
import app.util.ProcessUtil;

import app.AppContext;

import client.ClientInfo;

import com.google.gson.Gson;
import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.common.appupdate.AppUpdateManager;
import com.wx.desktop.common.ascribe.ClientOpenApiHelperKt;
import com.wx.desktop.common.ini.PendantData;
import com.wx.desktop.common.network.http.service.DynamicServerApi;
import com.wx.desktop.common.util.CommonParam;
import com.wx.desktop.common.util.GuidePrefs;
import com.wx.desktop.common.util.GuideUtil;
import com.wx.desktop.common.util.PingCtUtil;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.exception.ServiceRejectException;
import com.wx.desktop.core.httpapi.model.PingResponse;
import com.wx.desktop.core.httpapi.request.ChangeRoleReq;
import com.wx.desktop.core.httpapi.request.PostPingReq;
import com.wx.desktop.core.util.ContextUtil;
import com.wx.support.HttpCoroutineHelper;
import com.wx.support.resource.PublicResourceManagerKt;

import logging.Logger;

import pendant.IPendantApi;

import runtime.AppRuntime;

import user.data.UserDataStore;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

public class RequestHelper {

    private static final String TAG = "RequestHelper";

    /**
     * ClientInfo.machineID is static, so only the first instance that finds it empty generates and
     * stores the id; later instances reuse it.
     */
    public RequestHelper() {
        if (TextUtils.isEmpty(ClientInfo.machineID)) {
            CommonParam.getInstance().initMachineId();
            ClientInfo.machineID = CommonParam.getInstance().getMachineId();
            Logger.Companion.d(TAG, "RequestHelper: Constant.machineID=" + ClientInfo.machineID);
        }
    }

    /**
     * A null result is only logged and returns before any state is touched. Otherwise the response
     * is saved as JSON and pushed into pendant data, guide settings and the user info manager
     * before the pendant is told, so the pendant reads fresh values when the event arrives.
     */
    public static void handlePingResult(PingResponse result, String pingType) {
        Application app =  ContextUtil.getApplication();

        if (result == null) {
            Logger.Companion.d(TAG, "checkSuccessResult  result == null ");
            return;
        }

        if (result.isMachineChange) {
            Logger.Companion.i(TAG, "checkSuccessResult: isMachineChange 关闭壁纸");
            IWallpaperApi api = IWallpaperApi.Companion.get();
            api.stop("isMachineChange");
        }

        final long roleId = result.roleID;
        if (roleId <= 0L) {
            Logger.Companion.w(TAG, "checkSuccessResult: roleId=0, no role???");
        } else {
            Logger.Companion.i(TAG, "checkSuccessResult: roleId = " + roleId);
        }

        String heartBeatStr = new Gson().toJson(result);
        SpUtils.setHeatBeatInfo(heartBeatStr);
        PendantData.getInst().setDataProperties(result);
        GuidePrefs.setStoryMultiClickTimes(result.storyClickNum);
        GuideUtil.updateUrgeGuideConfig(result.iniUrgeGuideList,
                result.urgeGuideSwitch, result.isUrgeGuide, pingType);

        //接口请求完成后，通知挂件更新
        AppContext appContext = ContextUtil.getInitializer();
        //更新本地用户信息
        appContext.getUserInfoManager().update(result);
        // The pendant gets the notify_ping_result event with the ping type only when the IPC
        // service exists and the pendant process is running; otherwise just a warning is logged.
        if (appContext.getIpcService() != null && ProcessUtil.isPendantRunning(app, SpUtils.isCheckPlocy())) {
            Bundle bundle = new Bundle();
            bundle.putString("event_name", "notify_ping_result");
            bundle.putString("pingType", pingType);
            appContext.getIpcService().notifyProcessEvent("PENDANT_IPC_EVENT", bundle);
        } else {
            Logger.Companion.w(TAG, "checkSuccessResult: app = null ? getIpcService == null??");
        }

        // For each resource type reported in the ping data, the pendant receives a dispatchEvent
        // call carrying that type.
        PublicResourceManagerKt.onGetPingData(result, (resourceType) -> {
            Logger.Companion.i(TAG, "resourceType:{$resourceType}" +resourceType);
            IPendantApi.Companion.getApi().dispatchEvent(resourceType.getResourceType(),"RequestHelper onGetPingData " + resourceType.getResourceType() );
            return null;
        });

        Logger.Companion.i(TAG, "checkSuccessResult result. getAccountID : " + result.accountID + ","
                + "heatBeatStr:" + heartBeatStr);

        /********** 广告sdk 释放相关资源 ************/
        VideoAdService videoAdService = VideoAdService.INSTANCE.getService();
        if (videoAdService != null) {
            videoAdService.release();
        }

        // The member type is stored per account in a UserDataStore keyed by the account id, and
        // only for positive ids.
        if (result.accountID > 0) {
            // 数据方案存储会员信息
            UserDataStore dataStore = new UserDataStore(String.valueOf(result.accountID));
            dataStore.saveData("MEMBER_TYPE", String.valueOf(result.monthType));
        }

        // The update check is posted to the io scheduler so this method does not wait for it.
        Schedulers.io().scheduleDirect(AppUpdateManager::checkUpdate);

        ClientOpenApiHelperKt.ascribeDeviceBind(result.promotionChannel);
    }
    /**
     * 判断是否重试
     *
     * @param throwable
     * @param retry
     * @return 0 表示不重试了. 大于0 表示继续重试
     */
    private int shouldRetry(Throwable throwable, int retry, String pingType) {
        // Network-level failures use up one attempt. With retry=2, the first such failure returns
        // 1 and the loop tries again, and the second returns 0 and ends it. Any other error
        // returns 0 at once.
        if (throwable instanceof UnknownHostException || throwable instanceof UnknownServiceException ||
                throwable instanceof java.net.SocketTimeoutException ||
                throwable instanceof ConnectException) {
            return retry - 1;
        } else if (throwable instanceof ServiceRejectException) {
            ServiceRejectException e = (ServiceRejectException) throwable;
            // A rejection with this code also stores the current time for this ping type in
            // SpUtils, but still stops retrying.
            if (e.getCode() == 70202) {
                //服务器高负载
                Logger.Companion.e(TAG, "extracted 服务器高负载记录时间戳 ：" + e.getCode());
                SpUtils.setHighLoadCpuTime(pingType, System.currentTimeMillis());
            }
        }
        return 0;
    }

    /**
     * Encodes which components are running: pendant only gives 1, wallpaper only 2, both 3,
     * neither 0. For example, a running pendant with a stopped wallpaper leaves logType =
     * pendantRun = 1.
     */
    public static int getLogType(Context context) {
        int pendantRun = (ProcessUtil.isPendantRunning(context, SpUtils.isCheckPlocy())) ? 1 : 0;

        boolean wallpaperRun = IWallpaperApi.get().isRunning();
        int logType;
        if (pendantRun == 0 && wallpaperRun) {
            logType = 2;
        } else if (pendantRun != 0 && wallpaperRun) {
            logType = 3;
        } else {
            logType = pendantRun;
        }

        Logger.Companion.i(TAG,"getLogType logType : " + logType + " ," + "pendantRun : "
                + (pendantRun != 0) + " ," + "wallpaperRun: " + wallpaperRun);

        return logType;
    }

    private void sendPingWithRetry(PostPingReq req, String url, String pingType, SingleEmitter<PingResponse> emitter) throws Exception {
        // Each catch replaces this with the real failure, so onError reports the last error
        // caught.
        Throwable throwWhenError = new TimeoutException("retry ");
        // Caps the request at two attempts, since shouldRetry only ever lowers the count by one.
        int retry = 2;
        while (retry > 0) {
            try {
                Logger.Companion.i(TAG, "sendPingRequest 请求参数 req  : " + req + " , url: " + url + " ," +
                        "retry : " + retry);
                long startTs = System.currentTimeMillis();
                // blockingGet makes this thread wait for the response, so the retry loop runs
                // synchronously inside the Single's subscription.
                PingResponse result = HttpCoroutineHelper.INSTANCE.postPing(url, req).subscribeOn(Schedulers.io()).blockingGet();
                result.startRequestTs = startTs;
                // handlePingResult runs before onSuccess, so local state is updated before
                // subscribers see the result. An exception thrown by it lands in the catch,
                // returns 0 from shouldRetry and ends in onError.
                handlePingResult(result, pingType);
                emitter.onSuccess(result);
                Logger.Companion.i(TAG, "sendPingRequest emitter.onSuccess : " + retry);
                return;
            } catch (Throwable e) {
                throwWhenError = e;
                Logger.Companion.e(TAG, "sendPingRequest Throwable subscribe retry : " + retry, e);
                retry = shouldRetry(e, retry, pingType);
                if (retry > 0) {
                    // Marks the next attempt as a retry in the request sent to the server.
                    req.setRetry(true);
                }
                // 未取消时等待后再重试
                if (!emitter.isDisposed()) {
                    // The 2-second pause follows every failure while the subscriber is still
                    // attached, including the last one before onError.
                    SystemClock.sleep(2000L);
                }
            }
        }
        Logger.Companion.e(TAG, "sendPingRequest emitter.onError : " + retry);
        emitter.onError(throwWhenError);
    }

    public Single<PingResponse> sendPingRequest(String pingType) {
        String url = DynamicServerApi.Companion . getFinalUrl("transform/ping");
        Logger.Companion.i(TAG, "sendPingRequest  UrlConstant.heart_url : " + url);
        if (TextUtils.isEmpty(url)) {
            Logger.Companion.e(TAG, "sendPingRequest  UrlConstant.heart_url == null ");
            return Single.error(new IllegalStateException("sendHeartBeatRequest  UrlConstant" +
                    ".heart_url == null"));
        }
        //通用参数
        final Context app = ContextUtil.getApplication();
        //网络请求
        Long accountId = AppRuntime.getInstance().getAccountId();
        if (accountId == null) {
            return Single.error(new IllegalStateException("no account id."));
        }
        // The request carries the role id from SpUtils, the machine id, the version code, the
        // running-state code from getLogType, and 2 or 1 for the no-disturb state. It is built
        // once, so retries resend the same values apart from the retry flag.
        PostPingReq req = new PostPingReq(accountId, SpUtils.getRoleId(), "",
                ClientInfo.machineID,
                NetworkUtil.getVersionCode(app), getLogType(app),
                SpUtils.isNoDisturbState() ? 2 : 1,
                app.getPackageName(),
                pingType,
                false, PingCtUtil.isLimitedUser(),GuideUtil.isActiveWithinDay());

        // Nothing is sent until the Single is subscribed, and each subscription runs the full
        // retry loop with this same request object.
        return Single.create(emitter -> {
            sendPingWithRetry(req, url, pingType, emitter);
        });
    }

    public Single<Boolean> sendChangeRoleRequest(int newRoleId, int changeType) {
        String changeRoleHtml = DynamicServerApi.Companion.getFinalUrl("user/changeRole");
        Logger.Companion.i(TAG, "Role sendChangeRoleRequest  UrlConstant.change_role_url : " + changeRoleHtml);
        // An empty URL yields false rather than an error, while a missing account yields an error.
        if (TextUtils.isEmpty(changeRoleHtml)) {
            Logger.Companion.e(TAG, "Role sendChangeRoleRequest  内部错误，url为空  return");
            return Single.just(false);
        }
        Long accountIdLong = AppRuntime.getInstance().getAccountId();
        if (accountIdLong == null) {
            Logger.Companion.w(TAG, "reportRoleChanged: not accountId.");
            return Single.error(new IllegalStateException("no account id."));
        }

        ChangeRoleReq req = new ChangeRoleReq(accountIdLong, newRoleId, changeType);
        return HttpCoroutineHelper.INSTANCE.changeRole(changeRoleHtml, req);
    }

}
