/*
 * Decides whether a ping of a given type may be sent and, if every condition holds, sends it from
 * whichever process the code is running in. requestPing subscribes to checkPingCondition, which
 * evaluates a chain of gates on an io thread and emits false at the first one that fails. A true
 * result makes buildPingCompletable wrap startPing. startPing marks a ping state in PingCtUtil
 * before dispatching and resets it when the request ends. Failed requests are also reported as a
 * process event.
 */
package app.ping;

import android.text.TextUtils;

import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.common.util.PingCtUtil;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.util.ContextUtil;

import app.util.ProcessUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import logging.Logger3;

import app.AppContext;

import app.datastore.SendEventHelper;

import app.ipc.IpcMessage;

import runtime.AppRuntime;

public class PingHelper {
    /**
     * Reads the stored consent flag; a false result is logged and ends the condition chain.
     */
    private boolean isAgreementAccepted() {
        boolean accepted = SpUtils.isCheckPlocy();
        if (!accepted) {
            Logger3.logger.w("PingHelper", "checkAgreement  未同意CTA协议 ");
        }
        return accepted;
    }

    private boolean checkTarget(String pingType) {
        return PingCtUtil.checkHighLoad(pingType);
    }

    private boolean checkSource(String pingType) {
        return PingCtUtil.canPing("", pingType);
    }

    private boolean isNetworkAvailable() {
        boolean connected = ContextUtil.getApp().getNetworkMonitor().isNetworkConnected();
        if (!connected) {
            Logger3.logger.w("PingHelper", "checkNetWork  无网络");
        }
        return connected;
    }

    private boolean checkSchedule(String pingType) {
        return PingCtUtil.checkPing("", pingType);
    }

    /**
     * Each gate short-circuits: the first false emits false and returns, so no later check runs.
     * True is emitted only when all six pass. An exception thrown by a check reaches the Single as
     * onError, because Single.create routes it there.
     */
    private void checkAllConditions(String pingType, SingleEmitter emitter) throws Exception {
        if (!isNetworkAvailable()) {
            emitter.onSuccess(false);
            return;
        }
        if (!isAgreementAccepted()) {
            emitter.onSuccess(false);
            return;
        }
        if (!checkPingState()) {
            emitter.onSuccess(false);
            return;
        }
        if (!checkTarget(pingType)) {
            emitter.onSuccess(false);
            return;
        }
        if (!checkSource(pingType)) {
            emitter.onSuccess(false);
            return;
        }
        if (!checkSchedule(pingType)) {
            emitter.onSuccess(false);
            return;
        }
        emitter.onSuccess(true);
    }

    private void runPing(String pingType) {
        startPing(pingType);
    }

    /**
     * A true result defers startPing until the returned Completable is subscribed. A false result
     * completes at once, so requestPing ends quietly with no ping sent.
     */
    private CompletableSource buildPingCompletable(String pingType, Boolean checkAllPass) throws Exception {
        Logger3.logger.d("PingHelper", "getPingResult: checkAllPass=" + checkAllPass);
        if (checkAllPass) {
            return Completable.fromRunnable(() -> runPing(pingType));
        }
        return Completable.complete();
    }

    /**
     * Logs the failure, then wraps the ping type in an event bean flagged PING_ERROR_EVENT and
     * sends it through SendEventHelper.
     */
    private void reportPingError(String pingType, Throwable error) {
        Logger3.logger.e("PingHelper", "pingErrorEvent onError: " + pingType, error);
        EventActionBean bean = new EventActionBean();
        bean.jsonData = pingType;
        bean.eventFlag = "PING_ERROR_EVENT";
        SendEventHelper.sendProcessEventData(null, bean);
    }

    private void startPing(String pingType) {
        Logger3.logger.d("PingHelper", "startPing type = [" + pingType + "]");
        // Marked before either request is sent; both observer callbacks on each path reset it, so
        // it is cleared whether the request succeeds or fails.
        PingCtUtil.markPingState();
        AppContext appContext = ContextUtil.getApp();
        // The main process hands the ping to its app API actor; a subprocess sends it through its
        // IPC client (type 2, code -1). Both carry the ping type as payload.
        if (ProcessUtil.isMainProcess()) {
            Logger3.logger.i("PingHelper", "startPint:  ,主进程 pingType : " + pingType);
            // Passes the type as the string "2", whereas the IPC path passes the int 2.
            ContextUtil.getApp().getAppApi().startPingRequest(String.valueOf(2), pingType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<IpcMessage>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onSuccess(@NonNull IpcMessage value) {
                            // The reply content is ignored; only the request's end matters.
                            PingCtUtil.resetPingState();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            PingCtUtil.resetPingState();
                            reportPingError(pingType, e);
                        }
                    });
        } else {
            Logger3.logger.i("PingHelper", "startPint:  ,子进程 pingType : " + pingType);
            appContext.getIpcClient().requestSingle(2, -1, pingType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onSuccess(@NonNull String value) {
                            PingCtUtil.resetPingState();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            PingCtUtil.resetPingState();
                            reportPingError(pingType, e);
                        }
                    });
        }
    }

    /**
     * Nothing is evaluated until a subscriber arrives; each subscription reruns every check.
     */
    public Single<Boolean> checkPingCondition(String pingType) {
        Logger3.logger.i("PingHelper", "checkPingCondition 检查Ping所有条件 : " + pingType);
        return Single.<Boolean>create(emitter -> checkAllConditions(pingType, emitter))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns false when any of these hold: the role id is not positive, the account id is null or
     * negative, the machine id is empty, or the visibility test below fails. Each failure is
     * logged.
     */
    public boolean checkPingState() {
        int roleId = SpUtils.getRoleId();
        if (roleId <= 0) {
            Logger3.logger.w("PingHelper", "checkPingState 取消 ping 角色小于 0");
            return false;
        }
        Long accountId = AppRuntime.getInstance().getAccountId();
        if (accountId == null || accountId < 0L) {
            Logger3.logger.w("PingHelper", "checkPingState 取消 ping accountID <= 0");
            return false;
        }
        String machineID = SpUtils.getMachineId();
        if (TextUtils.isEmpty(machineID)) {
            Logger3.logger.w("PingHelper", "checkPingState 取消 ping machineID 为空");
            return false;
        }
        boolean wallpaperRunning = IWallpaperApi.Companion.get().isRunning();
        // The pendant check is also given the stored agreement flag.
        boolean pendantRunning = ProcessUtil.isPendantRunning(ContextUtil.getContext(), SpUtils.isCheckPlocy());
        // The saved no-disturb state is true while the pendant shows, i.e. do-not-disturb is off.
        boolean disturbAllowed = SpUtils.isNoDisturbState();
        // Passes if the wallpaper runs, or if the pendant runs with disturbing allowed. For
        // example, wallpaper false, pendant true and disturbAllowed false gives false. Wallpaper
        // true passes whatever the other two flags are.
        if (!wallpaperRunning && (!pendantRunning || !disturbAllowed)) {
            Logger3.logger.w("PingHelper", "checkPingState 状态不符合 roleId :" + roleId + " 壁纸未运行" + wallpaperRunning +
                    " 或 （挂件运行中？" + pendantRunning + " && 且非免打扰中？" + disturbAllowed + ")");
            return false;
        }
        return true;
    }

    /**
     * Fire-and-forget. Errors from the condition checks or from buildPingCompletable are only
     * logged here. startPing's own requests are separate subscriptions that handle their own
     * errors, so this Completable completes once startPing has dispatched, not when the ping
     * finishes.
     */
    public void requestPing(String pingType) {
        checkPingCondition(pingType)
                .flatMapCompletable(checkAllPass -> buildPingCompletable(pingType, checkAllPass))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger3.logger.e("PingHelper", "getPingResult onError : ", e);
                    }
                });
    }

    /**
     * Returns the IPC request unsubscribed. It is sent only when the caller subscribes, and the
     * caller also chooses the threads.
     */
    public Single<String> fetchPingInfo() {
        return ContextUtil.getApp().getIpcClient().requestSingle(2, -7, "");
    }
}
