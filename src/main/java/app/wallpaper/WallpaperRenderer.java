/*
 * Wraps a Scene for a wallpaper engine and forwards surface lifecycle calls to it. It turns
 * touches, visibility changes and display power changes into scene events or scene teardown. Each
 * event is a SYSTEM_EVENT EventObject carrying a Gson-serialised PHONE_EVENT TriggerMsgObject. The
 * screenOn flag, shared by onVisibilityChanged and the display listener, makes the next visible
 * call send BACK_DESKTOP rather than SCREEN_ON, and both screen-off paths destroy the scene and
 * clear the flag. The constructor registers the display listener, and destroy unregisters it.
 */
package app.wallpaper;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.misadex.ipspace.wallpaper.event.bean.EventObject;
import com.misadex.ipspace.wallpaper.event.InteractionEventType;
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject;
import com.misadex.ipspace.wallpaper.event.TriggerType;
import com.google.gson.Gson;
import com.wx.desktop.common.util.ConfigSpUtils;
import com.wx.desktop.core.util.ContextUtil;
import com.wx.desktop.renderdesignconfig.model.UserInfo;
import com.wx.desktop.renderdesignconfig.scene.Scene;

import androidx.core.util.Consumer;

import logging.Logger3;

public class WallpaperRenderer {
    private static final String TAG = "Wallpaper.EngineRender";

    Scene scene;
    /**
     * screenOn is set true when SCREEN_ON is sent and false when the scene is destroyed for screen
     * off.
     */
    boolean screenOn;
    // 记录最后一次触摸的屏幕位置
    float lastTouchX = 0f;
    DisplayManager.DisplayListener displayListener;
    DisplayManager displayManager;

    /**
     * ConfigSpUtils is initialised before the Scene is built, and the display listener is
     * registered after scene is assigned. As a result the listener's callbacks always find a
     * scene.
     */
    public WallpaperRenderer(Context context, boolean isPreview, UserInfo userInfo, String videoKey, Consumer<Exception> callback) {
        ConfigSpUtils.init(context);
        scene = new Scene(context, isPreview, userInfo, videoKey, callback);
        registerDisplayListener();
    }

    /**
     * The listener is unregistered before the scene is destroyed. The nulled displayManager makes
     * any later onDisplayChanged return early, and the null check skips unregistering on a second
     * call.
     */
    public void destroy() {
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayListener = null;
            displayManager = null;
        }
        scene.onDestroy();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        scene.surfaceChanged(holder, format, width, height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        scene.surfaceCreate(holder);
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
        scene.surfaceDestroyed(holder);
    }

    /**
     * Only the horizontal travel from the last down to an up matters. A down at x=100 and an up at
     * x=170 is a 70px travel, giving FLIP_RIGHT, while 50px or less either way sends nothing.
     * Other actions are ignored.
     */
    public void onTouch(MotionEvent event) {
        InteractionEventType eventType = InteractionEventType.NONE;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getX();
                Logger3.Companion.i(TAG, "onTouch down:" + event.getX());

                break;
            }
            case MotionEvent.ACTION_UP: {
                // 检测滑动手势
                float currentX = event.getX();
                // 向右滑动
                if (currentX - lastTouchX > 50) {
                    eventType = InteractionEventType.FLIP_RIGHT;
                }
                // 向左滑动
                else if (lastTouchX - currentX > 50) {
                    eventType = InteractionEventType.FLIP_LEFT;
                }
                // Resetting to the up position means a second up without a new down measures from
                // this point.
                lastTouchX = currentX;
                if (eventType != InteractionEventType.NONE) {
                    TriggerMsgObject msgObject = new TriggerMsgObject(TriggerType.PHONE_EVENT, eventType);
                    EventObject eventObject = new EventObject();
                    eventObject.eventFlag = "SYSTEM_EVENT";
                    eventObject.jsonData = new Gson().toJson(msgObject);
                    scene.onEvent(eventObject);
                }
                Logger3.Companion.d(TAG, "onTouch up====:" + event.getX());
            }
        }
    }


    /**
     * When visible, the scene is told it is visible and its scene manager is disabled. It then
     * receives BACK_DESKTOP if screenOn is set and the scene is non-empty, and SCREEN_ON
     * otherwise. When hidden, a non-interactive display destroys the scene; otherwise BACK_DESKTOP
     * with an ENTER_APP content ID is sent, and the scene manager is re-enabled.
     */
    public void onVisibilityChanged(boolean visible) {
        if (scene == null) return;
        Logger3.Companion.i(TAG, "onVisible: " + visible + ",mIsScreenOn=" + screenOn);
        PowerManager pm = ContextUtil.getApplication().getSystemService(PowerManager.class);
        final boolean isInteractive = pm.isInteractive(); // 屏幕是否亮屏

        if (visible) {
            boolean backDesktop = false;
            scene.onVisible(true);
            scene.getSceneManager().setEnabled(false);
            if (screenOn) {
                Logger3.Companion.i(TAG, "onVisible 壁纸回到桌面");
                // With an empty scene, backDesktop stays false, so the SCREEN_ON path below runs
                // instead.
                if (!scene.isSceneEmpty()) {
                    Logger3.Companion.i(TAG, "onVisible mIsScreenOn scene not empty, 回到桌面 event:BACK_DESKTOP");
                    TriggerMsgObject msgObject = new TriggerMsgObject(TriggerType.PHONE_EVENT, InteractionEventType.BACK_DESKTOP);
                    EventObject eventObject = new EventObject();
                    eventObject.eventFlag = "SYSTEM_EVENT";
                    eventObject.jsonData = new Gson().toJson(msgObject);
                    scene.onEvent(eventObject);
                    backDesktop = true;
                } else {
                    Logger3.Companion.w(TAG, "onVisible 回到桌面，但此时场景为空，改为亮屏");
                }
            }

            if (!backDesktop) {
                Logger3.Companion.i(TAG, "onVisible screen on,!isBackDesktop scene init=" + scene.isInitialized() + ", event: SCREEN_ON");
                screenOn = true;
                TriggerMsgObject msgObject = new TriggerMsgObject(TriggerType.PHONE_EVENT, InteractionEventType.SCREEN_ON);
                EventObject eventObject = new EventObject();
                eventObject.eventFlag = "SYSTEM_EVENT";
                eventObject.jsonData = new Gson().toJson(msgObject);
                scene.onEvent(eventObject);
            }
        }
        else {
            if (!isInteractive) {
                scene.destroyScene();
                screenOn = false;
                Logger3.Companion.i(TAG, "onVisible 息屏");
            } else {
                // 进入软件或者所有应用
                Logger3.Companion.i(TAG, "onVisible isScreenOn 回到桌面 event: BACK_DESKTOP");
                TriggerMsgObject msgObject = new TriggerMsgObject(TriggerType.PHONE_EVENT, InteractionEventType.BACK_DESKTOP);
                msgObject.setContentID(InteractionEventType.ENTER_APP.getValue());
                EventObject eventObject = new EventObject();
                eventObject.eventFlag = "SYSTEM_EVENT";
                eventObject.jsonData = new Gson().toJson(msgObject);
                scene.onEvent(eventObject);
            }
            scene.onVisible(false);
            scene.getSceneManager().setEnabled(true);
        }
    }

    void registerDisplayListener() {
        displayManager = ContextUtil.getApplication().getSystemService(DisplayManager.class);
        // 创建 DisplayListener
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                Logger3.Companion.d(TAG, "onDisplayAdded" + displayId);
            }

            @Override
            public void onDisplayChanged(int displayId) {
                // 确保 displayManager 不是 null
                if (displayManager == null) {
                    return;
                }

                // 安全地获取 Display 对象
                Display display = displayManager.getDisplay(displayId);
                if (display == null) {
                    return;
                }

                Logger3.Companion.d(TAG, "onDisplayChanged:displayId=" + displayId + ",getState=" + display.getState());
                // The scene is destroyed only when the display turns off while screenOn is set and
                // the scene is paused. Logs are flushed first. Clearing screenOn makes the next
                // visible call send SCREEN_ON.
                boolean isDisplayOff = display.getState() == Display.STATE_OFF;
                if (isDisplayOff && screenOn && scene.isPaused()) {
                    Logger3.Companion.i(TAG, "onDisplayChanged ScreenOn STATE_OFF destroyScene");
                    Logger3.Companion.flush();
                    // 息屏 先销毁
                    scene.destroyScene();
                    screenOn = false;
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                Logger3.Companion.d(TAG, "onDisplayRemoved:" + displayId);
            }
        };

        // A null handler delivers callbacks on the Looper of the registering thread.
        displayManager.registerDisplayListener(displayListener, null);
    }

    /**
     * reinit calls scene.reInit and reloadKey calls scene.updateVideoKey. Both log an error
     * instead of throwing when scene is null.
     */
    public void reinit(String videoKey) {
        if (scene != null) {
            scene.reInit(videoKey);
        } else {
            Logger3.Companion.e(TAG, "reinit:  ERROR scene is NULL");
        }
    }

    public void reloadKey(String videoKey) {
        if (scene != null) {
            scene.updateVideoKey(videoKey);
        } else {
            Logger3.Companion.e(TAG, "reloadKey:  ERROR scene is NULL");
        }
    }

    public int getSceneStatus() {
        return scene.triggerBigAct();
    }

    public void onEvent(EventObject event) {
        scene.onEvent(event);
    }

}
