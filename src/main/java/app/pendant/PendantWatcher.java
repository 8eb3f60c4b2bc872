/*
 * Keeps the pendant running from the main process. Event callbacks are debounced and then run a
 * chain of checks before the pendant is started. Wallpaper visibility changes are debounced and
 * saved as a setting through PendantApi2. Both streams pass through PublishSubjects handled on the
 * computation scheduler, so onEvent and onVisibleChanged return at once. The constructor wires
 * both subscriptions and then, if a desktop adapter exists, asks it for launcher permissions.
 */
package app.pendant;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wx.desktop.api.pendant.StartPendantOption;
import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.common.util.SpUtils;

import app.util.NetworkUtil;
import app.util.ProcessUtil;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import desktop.api.DesktopApiAdapter;
import desktop.api.LauncherCallback;
import pendant.PendantApi2;
import pendant.PendantInfo;
import logging.Logger3;
import app.AppContext;

public class PendantWatcher implements PendantInfo {

    private static final String TAG = "PendantWatcher";

    /**
     * Used only to ask isBathmosVisible before starting the pendant.
     */
    private final AppContext bathmosHelper;

    private final Context context;

    /**
     * Each onEvent or onVisibleChanged call pushes into these subjects, and no shown code ever
     * completes them.
     */
    PublishSubject<String> eventSubject = PublishSubject.create();
    PublishSubject<Boolean> visibleSubject = PublishSubject.create();

    public PendantWatcher(AppContext logic, Context context) {
        bathmosHelper = logic;
        this.context = context;
        // Events closer than 350 ms apart collapse into the last one. An exception thrown from the
        // handler is passed to logError, and later events are still handled.
        eventSubject.debounce(350, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(event -> {
                    try {
                        keepPendantAlive(event);
                    } catch (Exception e) {
                        logError(e);
                    }
                }, this::logError);

        // Changes closer than 500 ms apart collapse into the last one.
        // handleWallpaperVisibleChanged catches its own exceptions, which keeps this subscription
        // alive.
        visibleSubject.debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(this::handleWallpaperVisibleChanged, this::logError);

        DesktopApiAdapter api = DesktopApiAdapter.getInstance();
        if (api == null) {
            return;
        }
        // Sends an empty permission array and two launcher package names, with an empty callback;
        // the result is not observed here.
        api.requestPermissions(context, new String[0], new String[]{"com.oppo.launcher", "com.android.launcher"}, new LauncherCallback() {
        });
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        visibleSubject.onNext(visible);
    }

    /**
     * Visible while unlocked saves "true". Visible under the keyguard schedules a single recheck 3
     * s later on the io scheduler. That recheck re-emits true into visibleSubject, passing through
     * the debounce again, only if by then the keyguard is off and the wallpaper reports visible.
     * Hidden saves "false", and only while the wallpaper is running.
     */
    private void handleWallpaperVisibleChanged(Boolean visible) {
        Logger3.Logger2.d("PendantWatcher", "handleWallpaperVisibleChanged  visible = [" + visible + "]");
        try {
            if (visible) {
                if (!NetworkUtil.isKeyguardLocked(context)) {
                    PendantApi2.PROVIDER.get().saveSetting("EVENT_WALLPAPER_VISIBLE_CHANGE", "true");
                } else {
                    // 锁屏时延迟再检查一次可见状态
                    Schedulers.io().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtil.isKeyguardLocked(context)) {
                                if (IWallpaperApi.get().isVisible()) {
                                    Logger3.Logger2.i("PendantWatcher", "handleWallpaperVisibleChanged: delayed check visible.");
                                    visibleSubject.onNext(true);
                                }
                            }
                        }
                    }, 3000, TimeUnit.MILLISECONDS);
                    Logger3.Logger2.i(TAG, "handleWallpaperVisibleChanged: visible but KeyguardLocked");
                }
            } else {
                try {
                    if (IWallpaperApi.Companion.get().isRunning()) {
                        PendantApi2.PROVIDER.get().saveSetting("EVENT_WALLPAPER_VISIBLE_CHANGE", "false");
                    }
                } catch (Throwable e) {
                    Logger3.Logger2.e(TAG, "handleWallpaperVisibleChanged: " + e);
                }
            }
        } catch (Exception e) {
            Logger3.Logger2.e(TAG, "handleWallpaperVisibleChanged", e);
        }
    }

    @Override
    public void onEvent(String event) {
        eventSubject.onNext(event);
    }

    /**
     * Starts the pendant only after every gate passes, in this order: overlay permission, pendant
     * allowed, a role id above 0, isBathmosVisible false, policy accepted, default component not
     * this app, and pendant process not already running. Any exception from the component query,
     * including one from a null result, is logged and lets the chain go on.
     */
    private void keepPendantAlive(String event) {
        Logger3.Logger2.d("PendantWatcher", "keepPendantAlive() called with: event = [" + event + "]");

        if (!Settings.canDrawOverlays(context)) {
            Logger3.Logger2.w(TAG, "keepPendantAlive fail not canDrawOverlays permission");
            return;
        }

        if (!SpUtils.isPendantAllowed()) {
            // 免打扰模式开启 或 功能关闭
            Logger3.Logger2.d(TAG, "keepPendantAlive: 免打扰模式开启或功能关闭.");
            return;
        }

        if (SpUtils.getRoleId() <= 0) {
            Logger3.Logger2.d(TAG, "keepPendantAlive: no role ignored.");
            return;
        }

        if (bathmosHelper.getAppApi().isBathmosVisible()) {
            Logger3.Logger2.i(TAG, "keepPendantAlive: bathmos visible return.");
            return;
        }

        if (!SpUtils.isCheckPlocy()) {
            Logger3.Logger2.d(TAG, "keepPendantAlive: 未同意CTA return.");
            return;
        }

        try {
            DesktopApiAdapter api = DesktopApiAdapter.getInstance();
            if (api != null) {
                ComponentName compName = api.queryDefaultComponent().blockingGet();
                if (TextUtils.equals(compName.getPackageName(), context.getPackageName())) {
                    Logger3.Logger2.i(TAG, "keepPendantAlive: 顶层是小窝 return ");
                    return;
                }
            }
        } catch (Exception e) {
            Logger3.Logger2.w(TAG, "keepPendantAlive: getTopActivityComponentName " + e.getMessage());
        }
        if (ProcessUtil.isPendantRunning(context, true)) {
            Logger3.Logger2.d(TAG, "keepPendantAlive: 挂件进程运行中 return");
            return;
        }
        int oldVer = SpUtils.getVersionCode();
        int curVer = NetworkUtil.getVersionCode(context);
        Logger3.Logger2.d(TAG, "keepPendantAlive oldVer=" + oldVer + ",curVer: " + curVer);

        boolean isStartResident = SpUtils.isPendantEnabled();

        Logger3.Logger2.d(TAG, "keepPendantAlive  用户开启了挂件 ? " + isStartResident);
        // 版本升级时拉起挂件
        if (oldVer > 0 && curVer > oldVer) {
            SpUtils.setVersionUpgraded(true);
            Logger3.Logger2.i(TAG, "版本升级拉起挂件");
            startPendant(" 版本升级拉起挂件 ");
        } else {
            Logger3.Logger2.i(TAG, "主进程保活挂件");
            if (isStartResident) {
                startPendant("主进程保活挂件");
            } // 用户没开启 不启动
        }

    }

    private void logError(Throwable e) {
        Logger3.Logger2.e("PendantWatcher", "loggerError: ", e);
    }


    /**
     * Uses the saved launch option JSON when there is one, parsed with Gson; a parse or start
     * failure is logged and nothing starts. Without a saved option it starts with three false
     * flags and a null value. TAG is prefixed to source to name the caller.
     */
    private void startPendant(String source) {

        String optionString = SpUtils.getPendantLaunchOption();
        if (optionString != null) {
            try {
                StartPendantOption option = new Gson().fromJson(optionString, StartPendantOption.class);
                Logger3.Logger2.i(TAG, "keepPendantAlive: start option=" + option);
                PendantApi2.PROVIDER.get().startPendant(context, TAG + source, option);
            } catch (Throwable e) {
                Logger3.Logger2.e(TAG, "keepPendantAlive: ", e);
            }
        } else {
            Logger3.Logger2.i(TAG, "keepPendantAlive: start option default ");
            PendantApi2.PROVIDER.get().startPendant(context, TAG + source, new StartPendantOption(false, false, null, false));
        }
    }
}
