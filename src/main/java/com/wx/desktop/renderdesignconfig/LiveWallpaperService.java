/*
 * Runs a live wallpaper whose engines each build a WallpaperRenderer for the current role and
 * forward surface, touch, visibility and event-bus events to it. A role needs a video key, which
 * is read locally through WallpaperUtils.getVideoKey. When that throws, fetchVideoKey requests the
 * key over the network and then either reinitialises the scene (action "create") or reloads the
 * key and replays the role-change event (action "update_role"). The service keeps the newest
 * engine in engine and the one it replaced in previousEngine, which a new engine reads to carry
 * over a preview's role. Only non-preview engines set the wallpaper-exists flag, register on the
 * event bus and for language changes, and refresh the account session, and their onDestroy undoes
 * these.
 */
package com.wx.desktop.renderdesignconfig;

import android.app.WallpaperColors;
import android.graphics.Color;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.annotation.Nullable;

import com.misadex.ipspace.wallpaper.WallpaperUtils;
import com.misadex.ipspace.wallpaper.event.bean.EventObject;
import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.common.ini.PendantData;
import com.wx.desktop.common.receiver.LanguageChangeReceiver;
import com.wx.desktop.common.util.SystemLogSwitchMonitor;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.httpapi.model.PlayerDetail;
import com.wx.desktop.core.httpapi.response.SecKeyResponse;
import com.wx.desktop.core.util.ContextUtil;
import com.wx.desktop.renderdesignconfig.model.UserData;
import com.wx.desktop.renderdesignconfig.model.UserInfo;

import app.account.AccountApi;
import app.datastore.PreferenceUtil;
import app.datastore.SendEventHelper;
import app.wallpaper.WallpaperRenderer;

import pendant.PendantApi2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import logging.Logger3;

import runtime.AppRuntime;
import runtime.PatchManager;

public class LiveWallpaperService extends WallpaperService {
    /**
     * The engine most recently returned by onCreateEngine; fetchVideoKey's callback acts only on
     * this one, and WallpaperEngine.onDestroy compares itself with it.
     */
    WallpaperService.Engine engine;
    /**
     * The engine replaced by the latest onCreateEngine call; the next engine's onCreate reads it
     * to take over a preview's role id and then clears it.
     */
    WallpaperService.Engine previousEngine;
    @Nullable
    private PatchManager patchManager;
    @Nullable
    private AppRuntime wallpaperController;

    /**
     * Subscription of the latest key request; it is disposed before each new request and when the
     * current engine is destroyed, so only the newest request can deliver a result.
     */
    private Disposable videoKeyDisposable = null;

    /**
     * Requests a video key for roleID on the io scheduler and handles the result on the main
     * thread. On success with action "create", the role is stored and the scene is reinitialised
     * with the key; with "update_role", the key is reloaded, the event in eventActionBean is
     * replayed to the scene and the role is recorded in the wallpaper state. Any other action is
     * ignored on success. When all attempts fail, the wallpaper is stopped and the error reported.
     * A role id of 0 or less is only reported, and nothing is requested.
     */
    private void fetchVideoKey(int roleID, final String action, final EventActionBean eventActionBean) {
        // The previous request is cancelled so that its result cannot arrive after this newer one.
        if (videoKeyDisposable != null) {
            videoKeyDisposable.dispose();
        }
        if (roleID <= 0) {
            WallpaperUtils.reportFail(" fetchVideoKey no video key and roleId is 0 " + action + " and previewId is " + SpUtils.getWallpaperPreviewRoleId());
            return;
        }
        Logger3.log.i("Wallpaper.Service", "finish fetch video key " + roleID);
        WallpaperUtils.requestVideoKey(action, roleID)
                .retry(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<SecKeyResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that a later fetch, or the current engine's onDestroy, can
                        // cancel this request.
                        videoKeyDisposable = d;
                    }

                    @Override
                    public void onSuccess(SecKeyResponse response) {
                        // engine is null once the service's onDestroy has run, which can happen
                        // while the request is still in flight.
                        if (engine == null) {
                            Logger3.log.w("Wallpaper.Service", "reloadKey onSuccess: mEngine == null");
                            return;
                        }
                        String key = WallpaperUtils.parseVideoKey(response);
                        // The cast holds because onCreateEngine only ever assigns a
                        // WallpaperEngine to engine.
                        WallpaperRenderer scene = ((WallpaperEngine) engine).getScene();
                        Logger3.log.i("Wallpaper.Service", "fetchVideoKeyAndReInitScene: reinit scene. =" + scene);
                        if (TextUtils.equals(action, "create")) {
                            UserData.setRoleID(roleID);
                            scene.reinit(key);
                        } else if (TextUtils.equals(action, "update_role")) {
                            ((WallpaperEngine) engine).getScene().reloadKey(key);
                            // eventActionBean is read only on this path; the "create" caller
                            // passes null.
                            EventObject eventObject = new EventObject();
                            eventObject.eventFlag = eventActionBean.eventFlag;
                            eventObject.eventData = eventActionBean.eventData;
                            eventObject.jsonData = eventActionBean.jsonData;
                            scene.onEvent(eventObject);
                            ContextUtil.getInitializer().getWallpaperState().setRole(roleID);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        IWallpaperApi.Companion.get().stop("fetch_video_key fail");
                        WallpaperUtils.reportFail("fetchVideoKey  throwable is " + e);
                    }
                });
    }

    /**
     * Builds the renderer's user data from the stored role id and the pendant DLC list, copying
     * each value and type into the renderer's own PlayerDetail type. When getDlcs returns null,
     * dlcList is not assigned here.
     */
    private UserInfo buildUserInfo() {
        UserInfo userInfo = new UserInfo();
        int roleID = SpUtils.getRoleId();
        userInfo.roleID = roleID;
        List<PlayerDetail> dlcs = PendantData.getData().getDlcs();
        if (dlcs != null) {
            userInfo.dlcList = new ArrayList<>();
            for (PlayerDetail playerDetail : dlcs) {
                UserData.PlayerDetail detail = new UserData.PlayerDetail();
                detail.value = playerDetail.value;
                detail.type = playerDetail.type;
                userInfo.dlcList.add(detail);
            }
        }
        return userInfo;
    }

    private void trackEvent(String event) {
        // Each track is tagged with the stored role id and the source "system".
        IWallpaperApi.Companion.get().uploadTrack(event, SpUtils.getRoleId(), "system");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppRuntime is told that the wallpaper has launched before any engine exists.
        wallpaperController = AppRuntime.getInstance();
        wallpaperController.onWallpaperLaunch();
        Logger3.log.i("Wallpaper.Service", "Live wallpaper service onCreate:");
        // The cast throws ClassCastException if the provider registered under this path is not a
        // PatchManager; a null result passes through.
        patchManager = (PatchManager) ContextUtil.getInitializer().getFinder().getProvider("/tinker/patch_manager");
    }

    @Override
    public Engine onCreateEngine() {
        // The engine being replaced is kept so that the new engine's onCreate can check whether it
        // was a preview, for example when a real engine is created while a preview engine is
        // current.
        if (engine != null) {
            previousEngine = engine;
        }
        engine = new WallpaperEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        Logger3.log.i("Wallpaper.Service", "onDestroy: ");
        Logger3.log.flush();
        trackEvent("wallpaperOnDestroy");
        // The wallpaper-exists flag is cleared only when the current engine is a real wallpaper,
        // not a preview.
        if (engine != null && !engine.isPreview()) {
            SpUtils.setWallpaperIsExits(false);
        }
        super.onDestroy();
        // Dropping both references makes pending key callbacks see a null engine and return.
        engine = null;
        previousEngine = null;
    }

    /**
     * One wallpaper instance, preview or real, that creates a WallpaperRenderer in onCreate and
     * forwards surface, touch, visibility and event-bus events to it.
     */
    public class WallpaperEngine extends Engine {
        WallpaperRenderer scene;
        private LanguageChangeReceiver languageReceiver;

        WallpaperEngine() {
        }

        public WallpaperRenderer getScene() {
            return scene;
        }

        @Override
        public WallpaperColors onComputeColors() {
            // WallpaperColors exists from API 27 (O_MR1); this engine reports black for all three
            // colours there and null on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                Color primaryColor = Color.valueOf(Color.BLACK);
                return new WallpaperColors(primaryColor, primaryColor, primaryColor);
            }
            return null;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Logger3.log.d("Wallpaper.MyEngine", "onCreate() called with: surfaceHolder = [" + surfaceHolder + "]");
            // Without this, onTouchEvent would not be delivered and the scene would receive no
            // touches.
            setTouchEventsEnabled(true);
            WallpaperService.Engine lastEngine = previousEngine;
            if (lastEngine != null && lastEngine.isPreview()) {
                // Cleared so that only the first engine created after the preview adopts the
                // preview role.
                previousEngine = null;
                int roleId = SpUtils.getWallpaperPreviewRoleId();
                Logger3.log.i("Wallpaper.MyEngine", "onCreate: " + roleId);
                // A preview role id of 0 or less leaves the current UserData role unchanged.
                if (roleId > 0) {
                    UserData.setRoleID(roleId);
                }
            }
            // set user data
            UserInfo userInfo = buildUserInfo();
            Logger3.log.i("Wallpaper.MyEngine", "onCreate: isPreview=" + isPreview() + ",roleId=" + userInfo.roleID);
            String pair = null;
            try {
                pair = WallpaperUtils.getVideoKey(getApplicationContext(), userInfo.roleID);
            } catch (Exception e) {
                Logger3.log.w("Wallpaper.MyEngine", "onCreate: video key is empty. roleId=" + userInfo.roleID);
                Logger3.reporter.report("getVideoInfo return null, roleId=" + userInfo.roleID, e, null);
                // The scene is still built below with a null key, and the "create" fetch
                // reinitialises it once a key arrives.
                fetchVideoKey(userInfo.roleID, "create", null);
            }
            scene = new WallpaperRenderer(getApplicationContext(), isPreview(), userInfo, pair, WallpaperUtils.Companion::onSceneEvent);
            // Only a real wallpaper marks itself as existing, notifies other processes, registers
            // the language receiver and the event bus, refreshes the account session and records
            // that a wallpaper has been set.
            if (!isPreview()) {
                SpUtils.setWallpaperIsExits(true);
                IWallpaperApi.Companion.get().notifyOtherProcessSetWallpaperSuccess();
                languageReceiver = LanguageChangeReceiver.Companion.register(getApplicationContext());
                // Because only real engines register, preview engines never receive onEvent.
                EventBus.getDefault().register(this);
                AccountApi.Companion.get().refreshSession();
                PreferenceUtil.putBoolean("wallpaper_set_before", true);
            }
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);
            Logger3.log.i("Wallpaper.MyEngine", "onDesiredSizeChanged width " + desiredWidth + " height " + desiredHeight);
        }

        @Override
        public void onDestroy() {
            Logger3.log.i("Wallpaper.MyEngine", "onDestroy isPreview:" + isPreview());
            Logger3.log.flush();
            // When this is still the current engine, disposes a pending key fetch so it cannot
            // touch a destroyed scene.
            if (videoKeyDisposable != null && engine == this) {
                videoKeyDisposable.dispose();
            }
            // Reverses the non-preview setup made in onCreate.
            if (!isPreview()) {
                SpUtils.setWallpaperIsExits(false);
                EventBus.getDefault().unregister(this);
                // unregisterReceiver throws if the receiver is not registered; the error is logged
                // here so that the account release below still runs.
                try {
                    if (languageReceiver != null) {
                        getApplicationContext().unregisterReceiver(languageReceiver);
                        languageReceiver = null;
                    }
                } catch (Throwable t) {
                    Logger3.log.e("Wallpaper.Service", "onDestroy: ", t);
                }
                AccountApi.Companion.get().release();
            }
            super.onDestroy();
        }

        private void handleVisibleChanged(boolean visible) {
            Logger3.log.i("Wallpaper.MyEngine", "handleVisibleChanged:" + visible + " isPreview=" + isPreview() + "mScene " + scene);
            // Only the real wallpaper publishes its visibility to the shared wallpaper state and
            // to AppRuntime, while the scene is told in both cases.
            if (!isPreview()) {
                ContextUtil.getInitializer().getWallpaperState().setVisible(visible);
                // 让 controller visible 与 wallpaper visible 保持一致
                if (wallpaperController != null) {
                    wallpaperController.setWallpaperVisible(isVisible());
                }
            }
            if (scene != null) {
                scene.onVisibilityChanged(visible);
            }
        }

        /**
         * Event-bus handler for real engines. A logout stops the wallpaper; WALLPAPER_BIG_ACTION
         * sends the scene status back to the other process as "bigActResult"; wallpaperChangeRole
         * switches the role; any other flag is forwarded to the scene unchanged as an EventObject.
         */
        @Subscribe
        public void onEvent(EventActionBean bean) {
            switch (bean.eventFlag) {
                case "EVENT_ON_LOGOUT":
                    IWallpaperApi.Companion.get().stop("user_logout");
                    break;
                case "WALLPAPER_BIG_ACTION":
                    // 上报壁纸表演状态
                    int sceneStatus = scene.getSceneStatus();
                    EventActionBean event = new EventActionBean();
                    event.eventFlag = "bigActResult";
                    // For example, scene status 2 is sent as jsonData "2".
                    event.jsonData = sceneStatus + "";
                    SendEventHelper.sendProcessEventData(ContextUtil.getApplication(), event);
                    Logger3.log.d("Wallpaper.MyEngine", "挂件通知大表演:" + sceneStatus);
                    break;
                case "wallpaperChangeRole":
                    // jsonData must be a decimal role id; a non-numeric value throws
                    // NumberFormatException out of this handler, before the try below.
                    int changeRoleID = Integer.parseInt(bean.jsonData);
                    if (changeRoleID <= 0) {
                        Logger3.log.e("Wallpaper.MyEngine", "onEvent: WALLPAPER_CHANGE_ROLE changeRoleID <= 0");
                        return;
                    }
                    String pair = null;
                    // Any exception in this block, including one from reloadKey or onEvent, falls
                    // back to an "update_role" fetch, which repeats the reload, the event and the
                    // role update once the key arrives.
                    try {
                        pair = WallpaperUtils.getVideoKey(getApplicationContext(), changeRoleID);
                        Logger3.log.w("Wallpaper.MyEngine", "WALLPAPER_CHANGE_ROLE: video key is not empty");
                        scene.reloadKey(pair);
                        EventObject eventObject = new EventObject();
                        eventObject.eventFlag = bean.eventFlag;
                        eventObject.eventData = bean.eventData;
                        eventObject.jsonData = bean.jsonData;
                        scene.onEvent(eventObject);
                        ContextUtil.getInitializer().getWallpaperState().setRole(changeRoleID);
                    } catch (Exception e) {
                        Logger3.log.w("Wallpaper.MyEngine", "WALLPAPER_CHANGE_ROLE: video key is empty.");
                        fetchVideoKey(changeRoleID, "update_role", bean);
                    }
                    break;
                default:
                    EventObject eventObject = new EventObject();
                    eventObject.eventFlag = bean.eventFlag;
                    eventObject.eventData = bean.eventData;
                    eventObject.jsonData = bean.jsonData;
                    scene.onEvent(eventObject);
                    break;
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Logger3.log.d("Wallpaper.Service", "onSurfaceChanged() preview:" + isPreview() + " holder = [" + surfaceHolder + "], format = [" + format + "], width = [" + width + "], height = [" + height + "]");
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            // The surface change reaches the scene only after the platform engine has handled it.
            if (scene != null)
                scene.surfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Logger3.log.i("Wallpaper.MyEngine", "onSurfaceCreated:" + isPreview() + " holder = " + holder);
            super.onSurfaceCreated(holder);
            if (scene != null) {
                scene.surfaceCreated(holder);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Logger3.log.i("Wallpaper.MyEngine", "onSurfaceDestroyed isPreview:" + isPreview() + " holder = " + holder);
            // The scene is destroyed first and then told that the surface is gone, both on the
            // renderer created in onCreate.
            if (scene != null) {
                scene.destroy();
                scene.surfaceDestroyed(holder);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (scene != null) {
                scene.onTouch(event);
            }
        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
            Logger3.log.d("Wallpaper.MyEngine", "onVisibilityChanged visible = [" + isVisible + "], isVisible()=" + isVisible());
            Logger3.log.flush();
            handleVisibleChanged(isVisible);
            // The pendant is told about every change, preview or not.
            PendantApi2.Companion.get().getPendantInfo().onVisibleChanged(isVisible);
            if (isVisible) {
                // 只有壁纸可见时才做
                SystemLogSwitchMonitor.toggleLogBySystemSwitch();
                //调用壁纸热更新
                if (patchManager != null) {
                    patchManager.checkPatch();
                }
            }
        }
    }
}
