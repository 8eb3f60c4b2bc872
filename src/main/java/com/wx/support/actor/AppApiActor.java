/*
 * Serves app-level requests that arrive over IPC, turning action codes into calls on the pendant,
 * wallpaper, role, config, ping, pay and log-upload subsystems and returning JSON-like string
 * replies. handleAction answers synchronous actions at once, while handleAsync answers negative
 * action codes with a Single that carries an IpcMessage tagged with the caller's requestId. The
 * actor keeps bathmos visibility state, which handleBathmosVisible and sendPingByThirdApp share to
 * decide whether a ping goes out with type "2" or "3". Log upload runs as a chain: the log files
 * are zipped into a request, the zip is uploaded with retries, and the result is mapped into a
 * reply.
 */
package com.wx.support.actor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.AppApi;

import appconfig.AppConfig;

import app.AppContext;

import com.misadex.ipspace.ipc.BaseActor;
import com.google.gson.Gson;
import com.wx.desktop.api.paysdk.Response;
import com.wx.desktop.common.appupdate.AppUpdateManager;
import com.wx.desktop.common.ascribe.ClientOpenApiHelperKt;
import com.wx.desktop.common.bean.RefreshBathmosParams;
import com.wx.desktop.common.bean.UploadLogFileReq;
import com.wx.desktop.common.dialog.RoleTrialDialogManager;
import com.wx.desktop.common.util.OAIDUtil;
import com.wx.desktop.common.util.PingCtUtil;
import com.wx.desktop.common.util.ScreenDataManager;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.RoleTrialAlertTimeRange;
import com.wx.desktop.core.httpapi.model.PingResponse;
import com.wx.desktop.core.util.ContextUtil;
import com.wx.support.utils.RequestHelper;
import com.wx.support.utils.UploadHelper;

import app.config2.EnvConfig;

import container.AppContainer;

import desktop.api.DesktopApiAdapter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import app.ipc.IpcMessage;
import app.ipc.IpcServer;

import java.io.File;

import logging.Logger2;

import app.logupload.LogUploader;

import org.json.JSONObject;

import app.payment.PayApi;

import pendant.IPendantApi;

import runtime.AppRuntime;

import app.util.GsonUtil;
import app.util.ProcessUtil;
import app.util.RomUtilKt;

public class AppApiActor extends BaseActor implements AppApi {
    private static final String TAG = "AppApiActor";
    /**
     * Default reply for actions that return no data; most synchronous actions and the role-trial
     * path send it.
     */
    private static final String EMPTY_RESP = "{\"code\":0}";

    private final AppContext actorContext;
    /**
     * Current bathmos visibility as last set through handleBathmosVisible; action 31 reports it.
     */
    private boolean bathmosVisible;
    /**
     * Latched true whenever bathmos becomes visible and cleared only after sendPingByBathmos sends
     * its ping, so it records that bathmos was shown since the last ping.
     */
    private boolean lastBathmosVisible;
    /**
     * Written by action 9 from the caller's string.
     */
    private boolean pendantVisible;

    public AppApiActor(AppContext context) {
        this.actorContext = context;
    }

    @Override
    @Nullable
    protected String handleAction(int action, String param) {
        // Every case returns a reply, throws, or breaks to the process-registration check after
        // the switch; unknown codes throw UnsupportedOperationException.
        switch (action) {
            case 6: // toggle logcat
                try {
                    // parseBoolean does not throw; null or any text other than "true" (ignoring
                    // case) disables logging.
                    boolean enable = Boolean.parseBoolean(param);
                    toggleLogcatSwitch(enable);
                } catch (Throwable e) {
                    Logger2.Companion.error(TAG, "toggleLogcatSwitch: ", e);
                }
                return EMPTY_RESP;
            case 9: // update pendant visible
                try {
                    pendantVisible = Boolean.parseBoolean(param);
                    Logger2.Companion.debug(TAG, "handleAction: pendantVisible=" + pendantVisible);
                } catch (Exception e) {
                    Logger2.Companion.error(TAG, "handleAction: ACTION_UPDATE_PENDANT_VISIBLE", e);
                }
                return EMPTY_RESP;
            case 10: // pendant requests refresh
                actorContext.getPendantManager().refreshPendant();
                return EMPTY_RESP;
            case 11: // update pendant current role id
                try {
                    // A non-numeric id is caught below and the current role is reset to 0 rather
                    // than left unchanged.
                    int roleId = Integer.parseInt(param);
                    Logger2.Companion.debug(TAG, "handleAction: UPDATE_PENDANT_CURRENT_ROLE Role roleId=" + roleId);
                    actorContext.getPendantManager().setCurrentRoleId(roleId);
                } catch (NumberFormatException e) {
                    Logger2.Companion.error(TAG, "handleAction: ACTION_UPDATE_PENDANT_CURRENT_ROLE_ID Role ", e);
                    actorContext.getPendantManager().setCurrentRoleId(0);
                }

                return EMPTY_RESP;
            case 12: // update wallpaper data
                actorContext.getWallpaperManager().handleWallpaperData(param);
                return EMPTY_RESP;
            case 13: // refresh role state
                actorContext.getRoleChangeMgr().refresh();
                return EMPTY_RESP;
            case 14: // update machine id
                // A null or empty id leaves the stored machine id unchanged.
                if (!TextUtils.isEmpty(param)) {
                    SpUtils.setMachineId(param);
                    Logger2.Companion.info(TAG, "handleAction: Constant.machineID=" + SpUtils.getMachineId());
                }
                return EMPTY_RESP;
            case 15: // screen data: back home
                ScreenDataManager.Companion.getInstance().saveTimeIntoHome();
                return EMPTY_RESP;
            case 16: // save app config data
                AppConfig apiConfig = AppConfig.locator.get();
                // When no AppConfig is located, the throw below passes to the caller and no reply
                // string is produced.
                if (apiConfig != null) {
                    apiConfig.saveAppConfig(ContextUtil.getApplication(), param);
                    return EMPTY_RESP;
                } else {
                    throw new UnsupportedOperationException("支付模块未配置！");
                }

            case 17: // pendant shown
                ContextUtil.getInitializer().getPendantManager().onPendantShown();
                return EMPTY_RESP;
            case 18: // pendant hidden
                ContextUtil.getInitializer().getPendantManager().onPendantHidden();
                return EMPTY_RESP;
            case 19: // mark trial plan range alerted
                // The update runs in the background, so this reply is sent before the repository
                // write finishes.
                updateTrialPlanRangeAlerted(param);
                return EMPTY_RESP;
            case 20: // get current alerted trial plan range
                RoleTrialAlertTimeRange timeRange = RoleTrialDialogManager.INSTANCE.getCurrentAlertedRange();
                // An empty string, not JSON, means no range has been alerted.
                if (timeRange == null) return "";
                else return new Gson().toJson(timeRange);

            case 23: // check whether a process has registered
                // Leaves the switch so that param is parsed as a process id and checked against
                // the IPC server below.
                break;
            case 24: // toggle coin alert
                RomUtilKt.sendPendantBroadcast(ContextUtil.getApplication(), Boolean.parseBoolean(param));
                return EMPTY_RESP;
            case 26: // check OAID cert update
                OAIDUtil.INSTANCE.checkOaidCertUpdate(ContextUtil.getApplication());
                return EMPTY_RESP;
            case 28: // get latest screen data
                return ScreenDataManager.Companion.getInstance().getLatestScreenData();
            case 29: // client open api ascribe bind
                // A non-numeric param throws NumberFormatException out of this method.
                ClientOpenApiHelperKt.ascribeDeviceBind(Integer.parseInt(param));
                return EMPTY_RESP;
            case 30: // notify bathmos refresh
                try {
                    RefreshBathmosParams broadcastParams = GsonUtil.fromJson(param, RefreshBathmosParams.class);
                    ContextUtil.getInitializer().getRoleChangeMgr().updateRole(
                            broadcastParams.getRoleId(),
                            broadcastParams.getFrom(),
                            broadcastParams.getMsg(),
                            broadcastParams.getNow()
                    );
                } catch (Exception e) {
                    Logger2.Companion.error(TAG, "AppApiActor" + ".ACTION_NOTIFY_BATHMOS_REFRESH, notify failed", e);
                }
                break;
            case 31: // is bathmos visible
                return String.valueOf(isBathmosVisible());
            case 32: // is app init ready
                return String.valueOf(AppContainer.get().isReady());
            default:
                throw new UnsupportedOperationException("handleAction unknown action =" + action);
        }
        // Example: param "1234" asks whether process 1234 has registered its event id; without an
        // IPC server the reply is "false".
        int processId = Integer.parseInt(param);
        IpcServer ipcServer = IpcServer.locator.locate();
        if (ipcServer != null) {
            return String.valueOf(ipcServer.hasRegisterEventId(processId));
        }
        Logger2.Companion.warn(TAG, "handleAction: no ipc service");
        return "false";
    }

    @Override
    public Single<IpcMessage> handleAsync(@NonNull String requestId, int action, @Nullable String param) {
        Logger2.Companion.debug(TAG, "handleAsync: requestId " + requestId + " ,jsonData : " + param);
        switch (action) {
            case -2: // upload log file
                return uploadLogFileWithResult(requestId, param);
            case -1: // pendant sends ping
                Logger2.Companion.info(TAG, "handleAsync ACTION_PENDANT_SEND_PING jsonData :" + param);
                return startPingRequest(requestId, param);
            case -3: // start third-party role trial
                return startRoleTrial(requestId, param);
            case -4: // pay sdk request
                return handlePayRequest(requestId, param);
            case -7: // get ping state
                return getPingState(requestId);
        }
        // Codes with no case fall out of the switch and fail synchronously rather than through the
        // returned Single.
        throw new UnsupportedOperationException("unknown action =" + action);
    }

    @Override
    public void sendPingByThirdApp(boolean bathmosVisible) {
        // Decides whether a return to the desktop should ping, using the visibility state kept by
        // handleBathmosVisible.
        Logger2.Companion.debug(TAG, "sendPingByThirdApp: " + bathmosVisible + ", lastBathmosVisible=" + lastBathmosVisible +
                ",bathmosVisible=" + this.bathmosVisible);
        // Nothing is sent unless the caller reports the desktop is showing.
        if (!bathmosVisible) {
            Logger2.Companion.warn(TAG, "pingTypeThirdApp 未显示桌面不处理");
            return;
        }
        // While bathmos is still in the foreground no ping is sent.
        if (this.bathmosVisible) {
            Logger2.Companion.warn(TAG, "pingTypeThirdApp 小窝还前台不处理");
            return;
        }

        // Example: bathmos was shown and then hidden without a ping, so lastBathmosVisible is true
        // and the ping goes out as type "2"; otherwise the return counts as coming from a
        // third-party app and uses type "3".
        if (lastBathmosVisible) {
            sendPingByBathmos();
        } else {
            Logger2.Companion.info(TAG, "pingTypeThirdApp 判断为三方应用返回桌面发起Ping");
            AppRuntime.getInstance().sendPingByType("3");
        }
    }

    private void sendPingByBathmos() {
        // Without a desktop adapter the on-desktop check is skipped and the ping is always sent.
        if (DesktopApiAdapter.getInstance() == null) {
            // 无桌面适配器时不判断是否在桌面
        } else {
            if (!ContextUtil.getInitializer().getPendantManager().isOnDesktop()) { //未在桌面
                Logger2.Companion.info(TAG, "sendPingByBathmos 未回桌面才不处理");
                return;
            }
        }
        Logger2.Companion.info(TAG, "sendPingByBathmos 判断为小窝退到后台发起ping");
        AppRuntime.getInstance().sendPingByType("2");

        AppContext appInitializer = ContextUtil.getInitializer();
        // The pendant process is notified only when an IPC service exists and that process is
        // running.
        if (appInitializer.getIpcService() != null &&
                ProcessUtil.isPendantRunning(ContextUtil.getApplication(), SpUtils.isCheckPlocy())) {
            // 只有目标进程存活时才通知挂件进程
            Bundle bundle = new Bundle();
            bundle.putString("event_name", "exitOnBathmos");
            appInitializer.getIpcService().notifyProcessEvent("PENDANT_IPC_EVENT", bundle);
        }
        // Cleared only after a ping is sent; the early return above keeps the flag set, so a later
        // sendPingByThirdApp can still choose type "2".
        lastBathmosVisible = false;
    }

    @SuppressLint("CheckResult")
    private void updateTrialPlanRangeAlerted(String param) {
        // Runs as fire-and-forget on the io scheduler; success and failure are only logged and are
        // not reported to the IPC caller.
        ContextUtil.getInitializer()
                .getChangeRoleRepo()
                .updateTrialPlanRangeAlerted(param, true)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(() -> Logger2.Companion.info(TAG, "ok"),
                        e -> Logger2.Companion.error(TAG, "updateTrialPlanRangeAlerted", e));
    }

    /**
     * 上传日志
     *
     * @param requestId id
     * @param param     参数 {"uuID": "xxxxxx", "userID" : 123456}
     */
    private Single<IpcMessage> uploadLogFileWithResult(String requestId, String param) {
        // The Single succeeds with the upload result even when the upload fails; it errors only
        // when zipping fails.
        return zipAndUploadLogFiles(param)
                .map((isSuccess) -> buildSwitchResult(requestId, isSuccess));
    }

    private IpcMessage buildSwitchResult(String requestId, Boolean isSuccess) {
        return new IpcMessage(requestId, "{\"success:\"" + isSuccess + "\"}");
    }

    /**
     * Zip log files and upload
     *
     * @return Zip files and upload result
     */
    @Override
    public Single<Boolean> zipAndUploadLogFiles(String param) {
        // Zipping has to finish before uploading, because the upload needs the zip file and ids
        // that the zip step puts into UploadLogFileReq.
        return zipLogFilesSingle(param)
                .flatMap(this::uploadLogFile);
    }

    private Single<UploadLogFileReq> zipLogFilesSingle(String param) {
        return Single.create(emitter -> zipLogFiles(param, emitter));
    }

    private static void zipLogFiles(String param, SingleEmitter<UploadLogFileReq> emitter) throws Exception {
        try {
            JSONObject uploadParam = new JSONObject(param);
            // A missing uuID or userID throws JSONException, which the catch below sends to the
            // emitter as an error.
            String uuId = uploadParam.getString("uuID");
            String userId = String.valueOf(uploadParam.getLong("userID"));
            // uploadType is optional; when it is absent it stays -1, which buildUploadUrl treats
            // as a plain log upload.
            int uploadType = -1;
            try {
                uploadType = uploadParam.getInt("uploadType");
            } catch (Exception e) {
                Logger2.Companion.error(TAG, "zipLogFiles missing uploadType");
            }
            File zipFile = LogUploader.zipLogFiles(uuId);
            Logger2.Companion.debug(TAG, "zipLogFiles getAbsolutePath : " + zipFile.getAbsolutePath());

            UploadLogFileReq uploadLogFileReq = new UploadLogFileReq(uuId, userId, zipFile, uploadType);
            emitter.onSuccess(uploadLogFileReq);
        } catch (Exception e) {
            Logger2.Companion.error(TAG, "zipLogFiles: " + e.getMessage());
            emitter.onError(e);
        }
    }

    private Single<Boolean> uploadLogFile(UploadLogFileReq uploadLogFileReq) {
        return Single.create(emitter -> uploadZippedLogFile(uploadLogFileReq, emitter));
    }

    /**
     * Makes up to three upload attempts and deletes the zip whether the upload succeeds or fails;
     * it always emits success with the outcome and never emits an error.
     */
    private static void uploadZippedLogFile(UploadLogFileReq uploadLogFileReq, SingleEmitter<Boolean> emitter) throws Exception {
        // Upload log files
        boolean isSuccess = false;
        int retryTimes = 3;

        // Example: the first attempt fails, the thread sleeps 120000 ms and retryTimes drops from
        // 3 to 2; the second attempt succeeds, deletes the file and breaks with retryTimes still
        // 2. Three failures block the thread for about six minutes in total.
        while (retryTimes > 0) {
            try {
                String actionUrl = buildUploadUrl(uploadLogFileReq);
                Logger2.Companion.info(TAG, "uploadZippedLogFile actionUrl " + actionUrl);
                String filePath = uploadLogFileReq.getFile().getAbsolutePath();
                isSuccess = UploadHelper.uploadFile(actionUrl, filePath, uploadLogFileReq.getFile().getName());
                if (isSuccess) {
                    boolean isDel = uploadLogFileReq.getFile().delete();
                    Logger2.Companion.info(TAG, "uploadZippedLogFile isDel " + isDel + " ,filePath : " + filePath);
                    break;
                } else {
                    Logger2.Companion.info(TAG, "uploadZippedLogFile fail times retry: " + retryTimes);
                    // The sleep blocks whatever thread the Single is subscribed on.
                    SystemClock.sleep(2 * 60 * 1000);
                }
            } catch (Exception e) {
                Logger2.Companion.info(TAG, "uploadZippedLogFile Exception fail times retry: " + retryTimes);
                SystemClock.sleep(2 * 60 * 1000);
            }
            retryTimes--;
        }


        // Reached with isSuccess false only after all three attempts fail, so the zip is removed
        // on that path too.
        if (retryTimes <= 0 && !isSuccess) {
            // 3次上传失败，删除文件
            boolean isDel = uploadLogFileReq.getFile().delete();
            Logger2.Companion.info(TAG, "uploadZippedLogFile times : " + retryTimes + " ,isDel " + isDel + " ,filePath : " + uploadLogFileReq.getFile().getAbsolutePath());

        }

        Logger2.Companion.info(TAG, "uploadZippedLogFile emitter.onSuccess(isSuccess) : " + isSuccess);
        emitter.onSuccess(isSuccess);
    }

    @NonNull
    private static String buildUploadUrl(UploadLogFileReq uploadLogFileReq) {
        EnvConfig envCfg = EnvConfig.get();
        String baseUrl;
        // Example: uploadType 1, uuID "abc", userID 42 gives H5 URL +
        // "advice/log/upload?uuID=abc&userID=42"; any other type uses "log/upload".
        if (uploadLogFileReq.getUploadType() == 1) {
            baseUrl = envCfg.getH5Url() + "advice/log/upload";
        } else {
            baseUrl = envCfg.getH5Url() + "log/upload";
        }

        return baseUrl +
                "?uuID=" +
                uploadLogFileReq.getUuId() +
                "&userID=" +
                uploadLogFileReq.getUserId();
    }

    /**
     * 开启Logcat开关
     *
     * @param enable 开启/关闭
     */
    @Override
    public void toggleLogcatSwitch(boolean enable) {
        Logger2.Companion.debug(TAG, "toggleLogcatSwitch enable=" + enable);
        // The local logger is switched first, then the same setting is sent to the pendant and
        // wallpaper processes so that all of them log the same way.
        Logger2.Companion.setEnabled(enable);
        Bundle event = new Bundle();
        event.putString("event_name", "APPCONFIG_NOTI");
        event.putBoolean("toggle_logcat", enable);
        if (actorContext.getIpcService() != null) {
            actorContext.getIpcService().notifyProcessEvent("PENDANT_IPC_EVENT", event);
            actorContext.getIpcService().notifyProcessEvent("WALLPAPER_IPC_EVENT", event);
        } else {
            Logger2.Companion.error(TAG, "toggleLogcatSwitch: no ipc service module");
        }
    }

    /**
     * 看板娘发送ping
     */
    @Override
    public Single<IpcMessage> startPingRequest(String requestId, String jsonData) {
        Logger2.Companion.info(TAG, "startPingRequest called with: requestId = [" + requestId + "] ,jsonData : " + jsonData);
        // A failed request still records the ping time, so the cooldown applies after errors as
        // well as after success.
        return new RequestHelper().sendPingRequest(jsonData)
                .doOnError((throwable) -> {
                    Logger2.Companion.info(TAG, "startPingRequest 设置失败冷却时间");
                    PingCtUtil.recordPingTime("", jsonData);
                })
                .flatMap(pingResponse -> convertPingResponseToApiResult(requestId, pingResponse, jsonData));
    }

    private Single<IpcMessage> convertPingResponseToApiResult(String requestId,
                                                              PingResponse pingResponse, String jsonData) {
        Logger2.Companion.info(TAG, "convertPingResponseToApiResult requestId " + requestId
                + " ,jsonData : " + jsonData + " ,pingResponse != null : " + (pingResponse != null));
        // Cooldown and ping-ok time are recorded only when a response object exists; the reply
        // always carries the Gson form of pingResponse.
        if (pingResponse != null) {
            //下发了时间设置成功的冷却时间
            PingCtUtil.recordPingTime("", jsonData);
            SpUtils.setPingOkTime("", System.currentTimeMillis());
        }
        return Single.just(new IpcMessage(requestId, new Gson().toJson(pingResponse)));
    }

    private Single<IpcMessage> getPingState(String requestId) {
        Logger2.Companion.info(TAG, "getPingState pingState : " + PingCtUtil.pingState);
        // The flag is sent as "1" or "0", not as JSON.
        return Single.just(new IpcMessage(requestId, PingCtUtil.pingState ? "1" : "0"));
    }

    private Single<IpcMessage> startRoleTrial(String requestId, String param) {
        Logger2.Companion.info(TAG, "trial: startRoleTrial: ");
        // The reply is code 0 once the trial Completable completes; an error from the trial passes
        // to the caller through the Single.
        return actorContext.getRoleChangeMgr().startRoleTrial(param).toSingleDefault(new IpcMessage(requestId, "{\"code\":0}"));
    }

    private Single<IpcMessage> handlePayRequest(String requestId, String param) {
        PayApi payApi = PayApi.INSTANCE.getPayApi();
        // When no pay module is set up this throws synchronously rather than returning a failed
        // Single.
        if (payApi == null) {
            throw new UnsupportedOperationException("支付模块未配置！");
        }
        return payApi.requestPay(param).map((resp -> toApiResult(requestId, resp)));
    }

    private static IpcMessage toApiResult(String requestId, Response response) throws Exception {
        return new IpcMessage(requestId, new Gson().toJson(response));
    }

    @Override
    public void onWallpaperVisible() {
        Logger2.Companion.debug(TAG, "onWallpaperVisible");
        // The pendant is told first; the update dialog is then tried on every call, and the
        // updater decides whether it shows.
        actorContext.getPendantManager().onWallpaperVisible();
        AppUpdateManager.tryShowUpdateDesktopDialog(ContextUtil.getApplication());
    }

    @Override
    public boolean isBathmosVisible() {
        return bathmosVisible;
    }

    @Override
    public void handleBathmosVisible(boolean bathmosVisible) {
        // Showing sets both flags; hiding clears only bathmosVisible, tells the pendant manager
        // and pendant info, then tries a type "2" ping, which also clears lastBathmosVisible when
        // it is sent.
        try {
            this.bathmosVisible = bathmosVisible;
            if (bathmosVisible) {
                lastBathmosVisible = true;
            }
            Logger2.Companion.info(TAG, "handleAction: bathmosVisible=" + this.bathmosVisible);
            if (!this.bathmosVisible) {
                actorContext.getPendantManager().onBathmosNotVisible();
                IPendantApi.Companion.getApi().getPendantInfo().onEvent("onBathmosNotVisible");

                //发ping
                sendPingByBathmos();
            }
        } catch (Exception e) {
            Logger2.Companion.error(TAG, "handleAction: ACTION_UPDATE_BATHMOS_VISIBLE", e);
        }
    }
}
