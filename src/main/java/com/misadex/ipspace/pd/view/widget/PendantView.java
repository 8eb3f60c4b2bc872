/*
 * Runs a floating character as two overlay windows: an animation layer that hosts the Spine
 * content view, and a smaller touch layer that receives touch events. Both are placed through
 * WindowManager.LayoutParams held in animWindowParams and touchWindowParams, and most changes edit
 * those objects and then push them with the update*Layout methods. onTouch sorts gestures into
 * tap, double tap, drag and a long-press catapult, using delayHandler timers and LongPressHandler
 * messages. On release, updateViewsWindowParams snaps the pendant to an edge and sets dockingState
 * (31–34), and recordWinXY stores the position. touchWindowPoint exists only after initTouchPoint,
 * so that call must come before any positioning method.
 */
package com.misadex.ipspace.pd.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.controller.PendantController;
import com.misadex.ipspace.pd.jsapi.bridge.dto.CreateViewCfg;
import com.misadex.ipspace.pd.model.bean.Pos;
import com.misadex.ipspace.pd.view.SpineViewManager;
import com.misadex.ipspace.pd.view.helper.DanceActionManager;
import com.misadex.ipspace.pd.view.helper.PendantLaunchAnimator;
import com.misadex.ipspace.pd.view.helper.PendantWindowManager;
import com.misadex.ipspace.pd.view.helper.PromptDialogHelper;
import com.misadex.ipspace.pd.view.helper.SubMenuAnimator;
import com.misadex.ipspace.pd.view.pojo.BoxBean;
import com.misadex.ipspace.pd.view.pojo.ClickActionBean;
import com.misadex.ipspace.pd.view.pojo.PendantWindowParams;
import com.misadex.ipspace.pd.view.pojo.SatelliteMenuParam;
import com.misadex.ipspace.pd.view.pojo.SpineResConfigBean;
import com.misadex.ipspace.pd.view.pojo.TextBubble;
import com.misadex.ipspace.pd.view.wsspine.OverlaySpinesMgr;
import com.misadex.ipspace.pd.view.wsspine.SpineApplicationAdapter;
import com.wx.desktop.common.ini.bean.IniCatapult;
import com.wx.desktop.common.util.GuideUtil;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.httpapi.model.PingResponse;
import com.wx.desktop.core.util.ContextUtil;

import pendant.PendantApi2;
import app.datastore.SendEventHelper;
import listener.AnimationCallback;
import listener.BubbleActionListener;
import listener.BubbleMenuListener;
import listener.DialogActionListener;
import listener.SpineEventCallback;
import logging.Logger;
import app.pendant.PendantUtil;
import app.pendant.SendEventUtil;
import app.util.DisplayUtil;
import app.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 透明挂件主视图类，负责管理挂件的显示和交互
 * 角色：可以移动、可以互动、可以动作、可以贴边
 */
public class PendantView implements View.OnTouchListener, View.OnKeyListener {

    /**
     * Supplies the application context (read once in the constructor), the preferences that hold
     * the activation flag, the position manager used by recordWinXY, and the event channels that
     * every gesture reports to.
     */
    public final PendantController pendantController;
    public final SpineViewManager spineViewManager;
    private final CreateViewCfg createViewCfg;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    private final String roleName;
    private final Context context;
    @Nullable
    PendantSatelliteMenu satelliteMenu;
    // 触摸事件数据
    private float downScreenX, downScreenY;//相对于屏幕触摸的点
    /**
     * Touch position inside the touch view at ACTION_DOWN. The dock runs use touchRawX - downViewX
     * as the window's starting x, so this pair must be current before runToLeftAnim or
     * runToRightAnim reads it.
     */
    private float downViewX, downViewY;//相对于View触摸的点
    /**
     * Latest raw pointer position, updated on both down and move. isWithinTouchSlop compares it
     * with downScreenX/Y, and the drag and aim code place the windows from it.
     */
    private float touchRawX, touchRawY;//相对于屏幕
    /**
     * Scaled system slop in pixels. isWithinTouchSlop compares squared distances with it, so no
     * square root is taken on each move.
     */
    private final int touchSlop;
    public boolean isDragging = false;
    /**
     * Records which side of the pendant the finger was on during the last aim. updateSpinRotation
     * calls setRotation only when this side changes.
     */
    private boolean isFacingLeft = false;//图转向 旋转180度
    // 窗口和视图相关
    WindowManager windowManager;
    private SpineApplicationAdapter spineAdapter;
    private GuideView overlayHelper;
    FloatingOverlayLayout animLayer;
    private FloatingOverlayLayout touchLayer;
    private DragHandleView handleView;
    private ArrowView rotateIndicator;
    private UniversalDialogView universalDialog;
    private BubbleMenu bubbleMenu;
    private PromptDialogView promptDialogView;
    ValueAnimator dockAnimator;
    private PropView propView;
    public int dockingState = -1;//挂件贴边状态 -1：未贴边 31：贴左 32：贴右 33：贴顶 34：贴底
    /**
     * The constructor does not create either params object. They arrive through
     * setAnimWindowParams and setTouchWindowParams, and every positioning method dereferences
     * them.
     */
    public WindowManager.LayoutParams animWindowParams;
    public WindowManager.LayoutParams touchWindowParams;
    private View contentView;
    int screenWidth, screenHeight;
    /**
     * Static, so every PendantView shares one pendant size, and each new instance overwrites it in
     * its constructor.
     */
    static int viewWidth, viewHeight;
    private int touchViewWidth, touchViewHeight;
    /**
     * Reset to 0 in each constructor and subtracted from every raw y. With the value 0, raw screen
     * y is used unchanged.
     */
    private static int statusBarOffset;
    /**
     * Extra height below screenHeight that the pendant may use. Every bottom-edge test compares
     * against screenHeight + barHeight, not screenHeight alone.
     */
    int barHeight = 0;
    private ImageView rotateImageView;
    private IniCatapult iniCatapult;
    /**
     * Zero means nothing is saved. isSavedPositionChanged therefore ignores an axis whose saved
     * value is 0, even if the pendant really sat at 0.
     */
    private int savedWindowX = 0, savedWindowY = 0;//激活前的真正位置
    /**
     * Set when a drag happens while isActivating is true. isSavedPositionChanged then refuses to
     * restore the pre-activation position.
     */
    private boolean wasDraggedWhileActivating = false;
    /**
     * True when the last shown bubble text was longer than 9 characters. showTextBubble rebuilds,
     * rather than updates, a short open bubble that must show a long message.
     */
    private boolean isBubbleLong = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isPlayingDockingAnim;//当前有 贴左或者贴右的动画 用来拦截事件 不根据状态去改变滑动
    public boolean isActivating = false;//是否是激活状态标示
    private String currentAnimation;//当前挂件正在播放的动画名称
    private String runLoopAnimation;//当前挂件正在播放的循环动画名称
    private int dockDirectionDefault = 0;
    /**
     * Passed as the direction to runToRightAnim. When the run ends with this value,
     * onRunToRightUpdate also drops the touch layer to the bottom-right corner.
     * dockDirectionDefault (0) leaves y alone.
     */
    private int rightDockFlag = 1;
    private PendantLaunchAnimator catapultController;
    /**
     * Touch-layer position before any host offset is added. Docking code saves it before it adds
     * zy/sx offsets, and showPropView places the prop view from it.
     */
    private Point touchWindowPoint;
    /**
     * Each host offset is an [x, y] pair parsed from a "x_y" config string by parseOffsetArray. It
     * shifts the touch layer after docking: the zy pair on the left and right edges, the sx pair
     * on the top and bottom edges.
     */
    private int[] zyHostOffset;//ZY上的偏移量
    private int[] sxHostOffset;//SX上的偏移量
    private int[] bottomHostOffset;//bottom上的偏移量
    public boolean isMoving = false;//是否还在移动状态
    private boolean isDoubleClick = false;
    MessageHandler messageHandler;
    /**
     * Computed from viewHeight by initDefaultPositions and still 0 until then.
     * updateViewsWindowParams snaps to an edge only once the animation layer passes the edge by
     * this many pixels.
     */
    int defLR = 0, topThreshold = 0, bottomThreshold = 0;//贴边阈值，超过后可以贴边
    private boolean isTouchReleased = false;
    /**
     * firstClickTime and secondClickTime drive tap and double-tap detection and are zeroed after
     * each decision. lastDoubleClickTime persists, so the next double tap can measure the interval
     * since the last one.
     */
    private long firstClickTime, secondClickTime, lastDoubleClickTime;//第一次 第二次点击时间，
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. It
     * carries the 200 ms tap timer, the delayed layout refreshes and the dock finish steps.
     */
    private Handler delayHandler = new Handler();
    private boolean isLongClickMode = false;
    /**
     * Catapult tuning. A pull shorter than 200 px but above the configured minimum is stretched to
     * 200 px and flown for a fixed 400 ms. baseDelay is the base pause before a wall rebound.
     */
    private int minCatapultDistance = 200;//最短弹射距离
    private int minCatapultDuration = 400;//距离是最短距离时 弹射时长 用固定值
    private int baseDelay = 300;
    /**
     * Centre of the animation layer when long-press aiming began. The aim angle and
     * catapultDistance are measured from this point to the finger.
     */
    private int[] longClickStartPos;
    private int touchAngle;
    /**
     * Set as a side effect of calcTouchAngle on every aim move. handleCatapultRelease clamps it
     * and sets it back to 0 after a launch decision.
     */
    private float catapultDistance;//手指抬起时候与弹射点的距离
    private int lastRotateAngle = 0;//最新旋转的角度
    private final PendantWindowManager pendantHelper;
    private LongPressHandler moveHandler;
    public final DanceActionManager windowStateHelper;
    private boolean isLoadResFinished;
    /**
     * How far the animation layer slides past the screen edge when docked, with the Spine content
     * translated back by the same amount. For example, viewWidth 300 and a dock spine width of 200
     * give 100 px.
     */
    private int dockOffsetX;//贴边时动画层的水平偏移量
    private int dockOffsetY;//贴边时动画层的垂直偏移量
    /**
     * Makes goBackInitialPosition a one-shot. checkUnGuideState clears it again after a dock run
     * ends in the cancelled urge-guide state.
     */
    private boolean isGoneBackToInitial = false;//动作 返回到初始位置
    boolean isFlagUnused = false;

    /**
     * 构造函数
     *
     * @param pendantController      挂件控制器
     * @param pendantHelper          窗口助手
     * @param spineViewManager          视图控制器
     * @param pendantWindowParams    窗口参数
     * @param createViewCfg          创建视图配置
     * @param spinApplicationAdapter Spine应用适配器
     * @param contentView            内容视图
     */
    public PendantView(PendantController pendantController, PendantWindowManager pendantHelper, SpineViewManager spineViewManager,
                       PendantWindowParams pendantWindowParams, CreateViewCfg createViewCfg,
                       SpineApplicationAdapter spinApplicationAdapter, View contentView) {
        this.pendantController = pendantController;
        this.pendantHelper = pendantHelper;
        this.spineViewManager = spineViewManager;
        this.createViewCfg = createViewCfg;
        this.spineAdapter = spinApplicationAdapter;
        this.contentView = contentView;
        // context must be assigned before windowManager, because the window service is looked up
        // from it.
        this.context = pendantController.appContext;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        statusBarOffset = 0;
        screenWidth = DisplayUtil.getScreenWidth(context);
        screenHeight = DisplayUtil.getScreenHeight(context);
        // barHeight depends on screenHeight, so it must be computed after screenHeight is read.
        barHeight = PendantUtil.getKeepBottomHeight(context, screenHeight);
        viewWidth = pendantWindowParams.scaledSize.getWidth();
        viewHeight = pendantWindowParams.scaledSize.getHeight();
        touchViewWidth = pendantWindowParams.touchViewSize.getWidth();
        touchViewHeight = pendantWindowParams.touchViewSize.getHeight();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        runLoopAnimation = createViewCfg.getRunLoopAnimation();
        roleName = createViewCfg.getRoleName();
        messageHandler = new MessageHandler();
        windowStateHelper = new DanceActionManager();
        // initHostOffsets reads the createViewCfg field, so it must run after that field is
        // assigned above.
        initHostOffsets();
        isDragging = false;
        // The config gives the docked Spine size. The difference from the full view size is how
        // much of the window may hang off the edge while docked.
        dockOffsetX = viewWidth - createViewCfg.getDockSpineWidth();
        dockOffsetY = viewHeight - createViewCfg.getDockSpineHeight();
        // Restores a saved dock side from the window parameters. -1 keeps the field's own default
        // of undocked.
        int winDockingState = pendantWindowParams.animWinPos.dockingState;
        if (winDockingState != -1) {
            dockingState = winDockingState;
            Logger.Companion.info("PendantView","dockingState="+dockingState);
        }
    }

    /**
     * Edge thresholds scale with the pendant height. For viewHeight 400: defLR = 100, topThreshold
     * = 100 - 50 = 50 and bottomThreshold = 100. Integer division truncates each term.
     */
    public void initDefaultPositions() {
        defLR = viewHeight / 4;
        topThreshold = viewHeight / 4 - viewHeight / 8;
        bottomThreshold = viewHeight / 4;
    }

    /**
     * Builds a new dialog on each call, replacing the field. onAction forwards showId and duration
     * to whatever close-box listener the current universalDialog holds. Dismissal does nothing
     * here.
     */
    public void showUniversalDialog(String text, BubbleActionListener bubbleActionListener) {
        universalDialog = new UniversalDialogView(context, animLayer, true, new SubMenuAnimator(), new DialogActionListener() {
            @Override
            public void onAction(@NonNull BaseDialogView dialog, int showId, long duration) {
                if (universalDialog != null) {
                    BubbleActionListener backListener = universalDialog.getCloseBoxListener();
                    if (backListener != null) {
                        backListener.onAction(showId, duration);
                    }
                }
            }

            @Override
            public void onDismiss(@NonNull BaseDialogView dialog) {

            }
        });

        universalDialog.show(text, bubbleActionListener);
        universalDialog.open(true);
    }

    public boolean isLoadResFinished() {
        return isLoadResFinished;
    }

    /**
     * Snaps to the nearer side edge at once, without the run animation, and persists the result.
     * touchWindowParams and touchWindowPoint must already exist.
     */
    public void keepSideOnLowPower() {
        Logger.Companion.info("PendantView", "keepSide  低电时贴边");
        recordWinXY();
        // Clearing the Spine callbacks first stops an animation that finishes later from
        // re-running its own position logic over the new dock.
        setAnimationListenerCb(null, "");
        setAnimationCompleteListener(null);
        closeDialogMenus();
        // In the urge-guide state the offset is 0, so the pendant docks fully on screen rather
        // than partly hidden.
        int param = dockOffsetX;
        if (GuideUtil.isUrgeGuideState()) {
            param = 0;
        }
        // Compares the touch layer's centre with the screen middle. With screenWidth 1080,
        // touchViewWidth 200 and x 300, the centre is 400 < 540, so the pendant docks left.
        if (touchWindowParams.x + touchViewWidth / 2 < screenWidth / 2) {
            //贴左边
            touchWindowParams.x = 0;
            // The window moves off screen by param while the Spine content is translated the
            // opposite way, so only the surplus canvas is hidden.
            animWindowParams.x = 0 - param;
            if (spineAdapter != null) {
                spineAdapter.translate(param, 0);
            }
            dockingState = 31;
            touchWindowPoint.x = touchWindowParams.x;
            touchWindowPoint.y = touchWindowParams.y;
            // Both branches reduce to x -= zyHostOffset[0]: -20 adds 20 and 20 subtracts 20. The
            // right-edge case below adds the offset instead, mirroring it.
            if (zyHostOffset[0] < 0) {
                touchWindowParams.x += Math.abs(zyHostOffset[0]);
            } else {
                touchWindowParams.x -= Math.abs(zyHostOffset[0]);
            }
            touchWindowParams.y += zyHostOffset[1];
        } else {
            //贴右边
            touchWindowParams.x = screenWidth - touchViewWidth;
            animWindowParams.x = screenWidth - viewWidth + param;
            if (spineAdapter != null) {
                spineAdapter.translate(-param, 0);
            }
            dockingState = 32;
            touchWindowPoint.x = touchWindowParams.x;
            touchWindowPoint.y = touchWindowParams.y;
            touchWindowParams.x += zyHostOffset[0];
            touchWindowParams.y += zyHostOffset[1];
        }

        updateAnimLayerLayout();
        updateTouchLayerLayout();
        checkPositionAndSendEvent();
    }

    /**
     * Centres both layers on (x, y). For x = 540 and viewWidth 300, the animation layer's x
     * becomes 390. The touch layer is centred by its own, smaller size.
     */
    public void moveToPoint(int x, int y) {
        animWindowParams.x = x - viewWidth / 2;
        animWindowParams.y = y - viewHeight / 2;
        touchWindowParams.x = x - touchViewWidth / 2;
        touchWindowParams.y = y - touchViewHeight / 2;
        touchWindowPoint.x = touchWindowParams.x;
        touchWindowPoint.y = touchWindowParams.y;
        updateViewsWindowParams();
        checkPositionAndSendEvent();
        refreshLayouts();
    }

    /**
     * Checks the given window params against the screen edges, with the touch params synced from
     * them first. The right edge wins over bottom, bottom over top, and top over left, so a
     * bottom-right corner counts as a right-edge hit. Each hit tells the catapult controller the
     * new direction and slows it down.
     */
    public void updateEdgeDocking(WindowManager.LayoutParams mWindowParams) {
        if (windowManager == null || touchLayer == null) {
            return;
        }
        PendantWindowManager.syncTouchPosition(mWindowParams, touchWindowParams, viewWidth, viewHeight);
        // 检查左右边界
        if (touchViewWidth + touchWindowParams.x >= screenWidth) {
            // 贴右边
            getCatapultController().setMoveToLeft(true);
            getCatapultController().slowDown();
            Logger.Companion.info("updateTopViewPosition", " 贴右 :");
            if (touchWindowParams.y <= 0) {
                touchWindowParams.y = 0;
                mWindowParams.y = 0;
            } else if (touchWindowParams.y + touchViewHeight >= screenHeight + barHeight) {
                touchWindowParams.y = screenHeight + barHeight - touchViewHeight;
                mWindowParams.y = screenHeight - viewHeight + barHeight;
            }
            // Right and left hits also start the rebound and schedule the resume message. That
            // scheduling does nothing unless a LongPressHandler exists.
            touchWindowParams.x = screenWidth - viewWidth / 2;
            mWindowParams.x = screenWidth - viewWidth;
            playReboundOnDock(1);
            scheduleLongPressMove();
        } else if (touchViewHeight + touchWindowParams.y >= screenHeight + barHeight) {
            // 贴底部
            getCatapultController().setMoveToUp(true);
            getCatapultController().slowDown();
            Logger.Companion.info("updateTopViewPosition", " 贴底 :");
            touchWindowParams.y = screenHeight + barHeight - touchViewHeight;
            mWindowParams.y = screenHeight - viewHeight + barHeight;
        } else if (touchWindowParams.y <= 0) {
            // 贴顶部
            Logger.Companion.info("updateTopViewPosition", " 贴顶 touchWindowParams.y :" + touchWindowParams.y + " ,mWindowParams.y : " + mWindowParams.y);
            getCatapultController().setMoveToUp(false);
            getCatapultController().slowDown();
            touchWindowParams.y = 0;
            mWindowParams.y = 0;
            if (touchWindowParams.x < 0) {
                touchWindowParams.x = 0;
                mWindowParams.x = 0;
            }
        } else if (touchWindowParams.x <= 0) {
            // 贴左
            getCatapultController().setMoveToLeft(false);
            getCatapultController().slowDown();
            Logger.Companion.info("updateTopViewPosition", " 贴左 :");
            if (touchWindowParams.y <= 0) {
                touchWindowParams.y = 0;
                mWindowParams.y = 0;
            }
            touchWindowParams.x = 0;
            mWindowParams.x = 0;
            playReboundOnDock(0);
            scheduleLongPressMove();
        }
        // Only the animation layer's window is sent to WindowManager here. The touch parameters
        // are changed in memory only.
        updateAnimLayerLayout();
    }

    public void hide() {
        closeDialogMenus();
    }

    /**
     * WindowManager.updateViewLayout must run on the main thread. Calls from other threads re-post
     * themselves through mainHandler, so they apply later with whatever animWindowParams hold at
     * that time. Failures such as a detached layer are logged and not rethrown.
     */
    public void updateAnimLayerLayout() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            try {
                windowManager.updateViewLayout(animLayer, animWindowParams);
            } catch (Throwable e) {
                Logger.Companion.error("PendantView", "updateSpineViewWindow err = " + e.getMessage());
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateAnimLayerLayout();
                }
            });
        }
    }

    /**
     * Returns false without touching the overlay when a loop (type 0) asks for the animation
     * already playing. Otherwise it tries to add the overlay resource, and on success re-attaches
     * contentView to the animation layer so the overlay shows.
     */
    public boolean tryCheckAnimOverlay(@NonNull SpineResConfigBean spineResConfigBean, int type, String animName) {
        if (type != 0 || !TextUtils.equals(currentAnimation, animName)) {
            //1.不是循环动画 ，2.当前动画循环动画不过滤 3.新动画和当前不一致
            if (getOverlaySpinesMgr() != null) {
                boolean b = getOverlaySpinesMgr().addSpineResource(spineResConfigBean, type);
                if (b) {
                    animLayer.attachContent(contentView, null);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same main-thread rule as updateAnimLayerLayout, applied to the touch layer.
     */
    public void updateTouchLayerLayout() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            try {
                windowManager.updateViewLayout(touchLayer, touchWindowParams);
            } catch (Throwable e) {
                Logger.Companion.error("PendantView", "updateTouchViewWindow err = " + e.getMessage());
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTouchLayerLayout();
                }
            });
        }
    }

    // 更新触摸层参数
    public void updateTouchLayerParams() {
        // Drag step. Both layers are centred on the finger but lifted by two thirds of viewHeight,
        // so the character sits above the finger. With viewHeight 300 and touchRawY 1000: i = 200
        // and the animation y becomes 1000 - 150 - 200 = 650.
        if (windowManager == null || touchLayer == null) {
            Logger.Companion.error("PendantView", "updateTouchLayerParamsAndAnimLayerPosition: " + windowManager + ",touchViewButton=" + touchLayer);
            return;
        }
        int i = viewHeight / 3 * 2;
        // Any drag undocks the pendant. The snap on release decides the new dockingState from
        // scratch.
        dockingState = -1;
        animWindowParams.x = (int) (touchRawX - viewWidth / 2);
        animWindowParams.y = (int) (touchRawY - viewHeight / 2 - i);
        touchWindowParams.x = (int) (touchRawX - touchViewWidth / 2);
        touchWindowParams.y = (int) (touchRawY - touchViewHeight / 2 - i);

        if (isPendantActivated()) {
            initDefaultPositions();
        }
        touchWindowPoint.x = touchWindowParams.x;
        touchWindowPoint.y = touchWindowParams.y;
        // 更新动画层位置
        updateAnimLayerLayout();
    }

    // 重新刷一遍布局
    public void refreshLayouts() {
        // Does nothing before both layers exist. Otherwise it pushes both windows and persists
        // their position through recordWinXY.
        if (animLayer == null || touchLayer == null) {
            return;
        }
        updateAnimLayerLayout();
        updateTouchLayerLayout();
        recordWinXY();
    }

    /**
     * Skipped while dragging, for a null bubble, or while the pendant is hidden.
     */
    public void showTextBubble(TextBubble textBubble, String action, BubbleActionListener listener) {
        if (isMoving || textBubble == null || getViewsVisibility() == View.GONE) {
            Logger.Companion.info("PendantView", "buildBubbleViewAndShow return view.gone? " + (getViewsVisibility() == View.GONE));
            return;
        }
        buildBubbleView(listener, textBubble.msg, textBubble.showId, textBubble.duration, action);
        Logger.Companion.info("PendantView", ("buildBubbleViewAndShow msg  " + textBubble.msg + ", isOpen : " + bubbleMenu.isOpen()));
        String bubbleContent = textBubble.msg;
        // Markup tags are stripped only to measure the visible text length. The raw msg is still
        // what gets shown.
        if (bubbleContent.contains("<") && bubbleContent.contains("</")) {
            bubbleContent = PendantUtil.stripBraces(textBubble.msg).replaceAll("</?[^>]+>", "");
        }
        if (!bubbleMenu.isOpen()) {
            showBubbleMenu(textBubble,true);
            setBubbleLong(bubbleContent);
        } else {
            // A short bubble that is already open cannot grow, because its height was fixed from
            // the text at build time. It is dismissed and built again. Otherwise the open bubble
            // is updated in place for the current dock side.
            if (!isBubbleLong && bubbleContent.length() > 9) {
                bubbleMenu.dismiss(false);
                buildBubbleView(listener, textBubble.msg, textBubble.showId, textBubble.duration, action);
                showBubbleMenu(textBubble,true);
                setBubbleLong(bubbleContent);
            } else {
                bubbleMenu.updateBubble(textBubble,dockingState);
            }
        }
    }

    /**
     * Builds a menu only when bubbleMenu is null. Later calls reuse the existing menu and ignore
     * their arguments.
     */
    private void buildBubbleView(BubbleActionListener listener, String msg, int showId, long duration, String action) {
        if (bubbleMenu == null) {
            Logger.Companion.info("PendantView", "buildBubbleView showId=" + showId);
            View bubbleContent = LayoutInflater.from(context).inflate(R.layout.qipao_dialog_layout, null);
            TextView textview = bubbleContent.findViewById(R.id.dialog_tv1);
            int frameHeight = PendantUtil.setFrameHeight(textview, msg, 56, 40, DisplayUtil.dpToPx(context, 32), DisplayUtil.dpToPx(context, 16));
            bubbleContent.setMinimumHeight(frameHeight);

            int w = DisplayUtil.dpToPx(context, 136);
            // The height from setFrameHeight is treated as dp, while the width is a fixed 136 dp.
            int h = DisplayUtil.dpToPx(context, frameHeight);
            Logger.Companion.info("PendantView", ("buildBubbleView w | h : " + w + "|" + h));
            FrameLayout frameLayout = new SubActionButton.Builder(context, w, h).setView(bubbleContent).build();

            // Radius = (larger pendant side + larger bubble side) / 2. For 300 and 400 that is
            // 350, which places the bubble just outside the pendant.
            int max = Math.max(viewWidth, viewHeight);
            int buttonMenuMax = Math.max(frameLayout.getLayoutParams().width, frameLayout.getLayoutParams().height);
            int dist = (max + buttonMenuMax) / 2;
            bubbleMenu = new BubbleMenu.Builder(context, true).setTag(action)
                    .setContent(frameLayout, frameLayout.getLayoutParams().width, frameLayout.getLayoutParams().height)
                    .setStartAngle(0).setSweepAngle(360).setRadius(dist)
                    .setListener(new BubbleMenuListener() {
                        @Override
                        public void onMenuOpened(BaseDialogView menu) {
                            Logger.Companion.info("PendantView", "buildBubbleView mBubbleView onMenuOpened");
                        }

                        @Override
                        public void onMenuClosed(BaseDialogView menu) {
                            // Clearing the field lets the next showTextBubble build a fresh menu.
                            // The listener gets the showId and duration captured at build time.
                            bubbleMenu = null;
                            Logger.Companion.info("PendantView", "buildBubbleView mBubbleView onMenuClosed");
                            if (listener != null) {
                                listener.onAction(showId, duration);
                            }
                        }
                    }).attachTo(animLayer).setOffset(dockOffsetX, dockOffsetY).build();
        }
    }
    /**
     * Always uses a full 0–360 sweep and the current dockingState, and delegates the placement to
     * BubbleMenu.show.
     */
    private void showBubbleMenu(TextBubble textBubble,boolean isopen) {
        bubbleMenu.setStartAngle(0);
        bubbleMenu.setSweepAngle(360);
        bubbleMenu.show(isopen,textBubble,dockingState);
    }


    /**
     * Missing config or empty strings give [0, 0] offsets through parseOffsetArray.
     */
    private void initHostOffsets() {
        String ltrb = "";//zy offset
        String tm = "";//sx offset
        String bh = "";//bottom offset
        if (createViewCfg != null) {
            ltrb = createViewCfg.getZyHostAreaOffset();
            tm = createViewCfg.getSxHostAreaOffset();
            bh = createViewCfg.getBottomHostAreaOffset();
        }
        Logger.Companion.info("PendantView", "initTouchWindowOffset rl : " + ltrb + " ,tm :  ,bh :" + bh);
        zyHostOffset = parseOffsetArray(ltrb);
        sxHostOffset = parseOffsetArray(tm);
        bottomHostOffset = parseOffsetArray(bh);
    }

    /**
     * 检测当前是否为横屏模式
     */
    private boolean isLandscapeMode() {
        // Any orientation other than portrait, including undefined, counts as landscape.
        int orientation = context.getResources().getConfiguration().orientation;
        Logger.Companion.debug("PendantView", "isLandscapeMode: orientation=" + orientation);
        return orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Runs on finger lift in long-press mode. It decides between cancelling and launching from
     * catapultDistance measured during aiming.
     */
    private void handleCatapultRelease() {
        showRotateIndicator(false);
        showHandleView(false);
        int cX = touchWindowParams.x + touchViewWidth / 2;
        int cY = touchWindowParams.y + touchViewHeight / 2;
        // Below the configured minimum, the else branch cancels the launch. Above the maximum, the
        // distance is cut to the maximum. Between 0 and 200 it is raised to 200.
        if (catapultDistance >= 0 && createViewCfg.getCatapultMinLen() <= catapultDistance) {
            if (createViewCfg.getCatapultMaxLen() < catapultDistance) {
                catapultDistance = createViewCfg.getCatapultMaxLen();
            } else if (catapultDistance < minCatapultDistance && catapultDistance > 0) {
                catapultDistance = minCatapultDistance;
                Logger.Companion.info("PendantView", "upEventPoint  distance < 200: " + catapultDistance);
            }
            // A 200 px pull flies for a fixed 400 ms. Otherwise duration = distance / velocity ×
            // 200; with distance 600 and velocity 300 that is 400 ms.
            long duration = catapultDistance == minCatapultDistance ? minCatapultDuration : (long) (catapultDistance / createViewCfg.getCatapultVelocity() * 200f);
            Logger.Companion.info("PendantView", "upEventPoint  distance  ：" + catapultDistance + " ,duration : " + duration + ",angle: " + lastRotateAngle);
            // && binds tighter than ||. The launch is cancelled when the touch centre is exactly
            // at the start point, or when the duration rounds to 0.
            if (cX == longClickStartPos[0] && cY == longClickStartPos[1] || duration == 0) {
                isLongClickMode = false;
                checkPositionAndSendEvent();
                PendantWindowManager.syncTouchPosition(animWindowParams, touchWindowParams, viewWidth, viewHeight);
                updateTouchLayerLayout();
                Logger.Companion.info("PendantView", "upEventPoint  长按时抬手 与原点重合，取消弹射");
                pendantController.sendSimpleViewEvent("only_long_click");
            } else {
                // A launch needs a configured in-flight animation. The touch listener is removed
                // for the flight and is set again by setLongClickFinish.
                if (iniCatapult != null && !TextUtils.isEmpty(iniCatapult.getCatapultIngRes())) {
                    playCatapultAnimByAngle(iniCatapult.getCatapultIngRes());
                    int[] endPos = {cX, cY};
                    getCatapultController().setEndPos(endPos);
                    getCatapultController().startPopUp(pendantController, createViewCfg.getCatapultMinLen(), createViewCfg.getCatapultMaxLen(), duration, (long) catapultDistance, touchAngle);
                    touchLayer.setOnTouchListener(null);
                    pendantController.sendSimpleViewEvent("long_click_trigger");
                } else {
                    isLongClickMode = false;
                    checkPositionAndSendEvent();
                }
            }
            catapultDistance = 0;

        } else {
            Logger.Companion.info("PendantView", "upEventPoint  iniCatapultParam.getMinLen()  ：" + createViewCfg.getCatapultMinLen() + " <  distance : " + catapultDistance);
            isLongClickMode = false;
            checkPositionAndSendEvent();
            PendantWindowManager.syncTouchPosition(animWindowParams, touchWindowParams, viewWidth, viewHeight);
            updateTouchLayerLayout();
            pendantController.sendSimpleViewEvent("only_long_click");
        }
    }

    /**
     * Handles only long-press aiming. It turns the arrow to the finger's angle and flips the Spine
     * only when the finger changes side.
     */
    private void updateSpinRotation() {
        if (isLongClickMode) {
            int angle = calcTouchAngle((int) touchRawX, (int) touchRawY, longClickStartPos[0], longClickStartPos[1]);
            if (angle != lastRotateAngle) {
                //调整旋转 准备播放对应 弹射动画
                rotateImageView.setRotation(angle);
                lastRotateAngle = angle;//更新当前变量
                // An angle in (90, 270) means the finger is left of the start point.
                // calcTouchAngle gives 0 for straight right and 180 for straight left.
                if (angle > 90 && angle < 270) {//手指在左边时 图向右。不是左边才设置
                    if (!isFacingLeft) {
                        Logger.Companion.info("PendantView", "rotateChange 手指在左边时，图转向右  touchWindowParams.x : " + (touchWindowParams.x + touchViewWidth / 2) + " ,mScreenWidth / 2 : " + (screenWidth / 2));
                        if (spineAdapter != null) {
                            spineAdapter.setRotation(0);
                        }
                    }
                    isFacingLeft = true;
                } else {//手指在右边,是左边时才切换
                    if (isFacingLeft) {
                        Logger.Companion.info("PendantView", "rotateChange 手指在右边，图转向左 touchWindowParams.x : " + (touchWindowParams.x + touchViewWidth / 2) + " ,mScreenWidth / 2 : " + (screenWidth / 2));
                        if (spineAdapter != null) {
                            spineAdapter.setRotation(1);
                        }
                    }
                    isFacingLeft = false;
                }
            }
        } else {
            if (moveHandler != null) {
                Logger.Companion.info("PendantView", "move  moveHandler.removeCallbacksAndMessages");
                moveHandler.removeCallbacksAndMessages(null);
                moveHandler = null;
            }
        }
    }

    private boolean isPendantActivated() {
        return pendantController.getPrefs().isActivate();
    }

    private void updateHandleViewPosition() {
        if (handleView != null) {
            Logger.Companion.info("PendantView", "updateHandleViewPosition: ");
            handleView.updateHandleLayout(touchWindowParams);
        }
    }
    // 延迟任务
    private void onTouchDownTimeout() {
        if (dockingState == -1
                && !isTouchReleased && !isMoving && !isDoubleClick && isPendantActivated()
                && !GuideUtil.isUrgeGuideState()) {

            // 启动长按检测
            Logger.Companion.debug("PendantView", "onTouchDownEvent: 超过1秒为长按");
            firstClickTime = 0;
            secondClickTime = 0;
            isDoubleClick = false;
            if (moveHandler == null) {
                moveHandler = new LongPressHandler();
            }
            moveHandler.sendEmptyMessageDelayed(2, 800);
        } else {
            // 抬手时判断是否为单击
            if (isTouchReleased && !isDoubleClick && isWithinTouchSlop() && !isPlayingDockingAnim) {
                Logger.Companion.info("PendantView", "onTouchDownEvent  单击");
                delayHandler.removeCallbacksAndMessages(null);
                GuideUtil.recordUserAction();
                pendantController.sendSimpleViewEvent("click");
            }
            isDoubleClick = false;
            firstClickTime = 0;
            secondClickTime = 0;
        }
    }

    // 按下时区分单击、双击和长按
    private void onTouchDownEvent() {
        // While the controller is loading, every press only reports a transformation click.
        if (pendantController.isLoading()) {
            pendantController.sendSimpleViewEvent("on_transformation_click");
            return;
        }
        isTouchReleased = false;
        // A first press starts the 200 ms timer. A second press less than 200 ms later becomes a
        // double tap, for example presses at t = 0 and t = 150 ms. After the timer fires, the
        // times are zeroed and the next press starts over.
        if (firstClickTime == 0 && secondClickTime == 0) {
            firstClickTime = System.currentTimeMillis();
            delayHandler.postDelayed(this::onTouchDownTimeout, 200);
        } else {
            secondClickTime = System.currentTimeMillis();
            if (isPendantActivated() && secondClickTime - firstClickTime < 200 && !GuideUtil.isUrgeGuideState()) {
                delayHandler.removeCallbacksAndMessages(null);
                boolean isStillPlay = true;
                isDoubleClick = true;
                firstClickTime = 0;
                secondClickTime = 0;
                // Double taps are ignored while docked, and the click state is cleared.
                if (dockingState != -1) {
                    Logger.Companion.info("PendantView", "onTouchDownEvent  贴边不处理双击");
                    isDoubleClick = false;
                    return;
                }
                Logger.Companion.info("PendantView", "onTouchDownEvent  双击");
                if (pendantController.isMineMode()) {
                    if (satelliteMenu == null || !satelliteMenu.isSatelliteMenuShowing()) {
                        long now = System.currentTimeMillis();
                        long interval = now - lastDoubleClickTime;
                        // isStillPlay becomes false when 3 s or more have passed since the
                        // previous double tap, and is passed to onViewDoubleClick.
                        if (interval >= 3000) {
                            isStillPlay = false;
                        }
                        Logger.Companion.info("PendantView", "onTouchDownEvent  双击：" + interval / 1000 + " ,isStillPlay : " + isStillPlay);
                        GuideUtil.recordUserAction();
                        spineViewManager.onViewDoubleClick(isStillPlay);
                        lastDoubleClickTime = now;
                        isDoubleClick = false;
                    }
                }
            }
        }
    }

    // 将 contentView 重新加到动画层
    public void reattachContentView() {
        // Removes the view before attaching it again, because Android rejects adding a view that
        // still has a parent. Removing a view that is not a child does nothing.
        if (animLayer != null) {
            animLayer.removeView(contentView);
            animLayer.attachContent(contentView, null);
        }
    }
    // 贴左边动画更新
    private void onRunToLeftUpdate(int mAnimWindowParamsX, ValueAnimator animation) {
        // Update step of the left run. x = start - animated value, so a start of 400 reaches 0 on
        // the last frame. The first frame at or past 0 docks the pendant left, shifts the touch
        // layer by the host offset, notifies JS, persists and checks the guide state.
        if (animLayer == null) {
            Logger.Companion.info("PendantView", "挂件在右向左跑动 mAnimLayer = null,不再更新位置");
            return;
        }
        animWindowParams.x = (mAnimWindowParamsX - (Integer) animation.getAnimatedValue());
        updateAnimLayerLayout();
        // 移动到边缘时结束动画
        if (animWindowParams.x <= 0 && isPlayingDockingAnim) {
            isPlayingDockingAnim = false;
            dockingState = 31;
            touchWindowParams.x = 0;
            touchWindowPoint.x = 0;
            touchWindowPoint.y = touchWindowParams.y;
            // 偏移量补偿
            if (zyHostOffset[0] < 0) {
                touchWindowParams.x += Math.abs(zyHostOffset[0]);
            } else {
                touchWindowParams.x -= Math.abs(zyHostOffset[0]);
            }
            touchWindowParams.y += zyHostOffset[1];
            updateTouchLayerLayout();
            handleStateAndAnim("水平移动向左");
            recordWinXY();
            checkUnGuideState();
        }
    }
    /**
     * 修正触摸层的坐标
     */
    private void correctDockPosition() {
        // Undocked only. The expected touch position is derived from the animation window plus 1
        // px. Only x decides whether a correction is needed, but both axes are rewritten when it
        // is.
        if (dockingState > -1) {//表示挂件处于贴屏状态，不能在判断
            Logger.Companion.warn("PendantView", "贴边状态不需要修正");
            return;
        }
        dockingState = -1;
        int expectedX = PendantWindowManager.Companion.touchX(animWindowParams, viewWidth) + 1;
        int expectedY = PendantWindowManager.Companion.touchY(animWindowParams, viewHeight) + 1;
        boolean needCorrect = touchWindowParams.x != expectedX;
        Logger.Companion.info("PendantView", "修正件事层判断 是否需要修正 : " + needCorrect
                + " ,期望坐标X: " + expectedX + " , 期望坐标Y: " + expectedY
                + " ,现在坐标X: " + touchWindowParams.x + " , 现在坐标Y:" + touchWindowParams.y);
        if (needCorrect) {
            touchWindowParams.x = expectedX;
            touchWindowParams.y = expectedY;
        }
    }

    // 贴右边动画更新
    private void onRunToRightUpdate(int mAnimWindowParamsX, int max, int direction, ValueAnimator animation) {
        // Update step of the right run. The dock finishes on the frame whose value equals max
        // exactly, which ValueAnimator delivers as its final value.
        if (animLayer == null) {
            Logger.Companion.info("PendantView", "挂件在左向右跑动 mAnimLayer = null,不再更新位置");
            return;
        }
        animWindowParams.x = (mAnimWindowParamsX + (Integer) animation.getAnimatedValue());
        updateAnimLayerLayout();

        if (max == (Integer) animation.getAnimatedValue()) {
            isPlayingDockingAnim = false;
            dockingState = 32;
            touchWindowParams.x = screenWidth - viewWidth / 2;
            touchWindowPoint.x = touchWindowParams.x;
            touchWindowPoint.y = touchWindowParams.y;
            // A run started from the bottom-left corner (rightDockFlag) also puts the touch layer
            // in the bottom-right corner.
            if (direction == rightDockFlag) {
                touchWindowParams.y = screenHeight + barHeight - touchViewHeight;
                touchWindowParams.x = screenWidth - touchViewWidth;
            }
            // 修正 悬浮层 与 渲染层 之间的差值
            touchWindowParams.x += zyHostOffset[0];
            touchWindowParams.y += zyHostOffset[1];
            updateTouchLayerLayout();
            handleStateAndAnim("水平移动向右");
            recordWinXY();
            checkUnGuideState();
        }
    }
    /**
     * Assumes handleView exists. Here it is reached only through showHandleView, which creates it
     * first.
     */
    private void setHandleViewVisible(boolean show) {
        handleView.setHandleVisible(show, touchWindowParams);
    }

    /**
     * During aiming, the touch parameters follow the finger but stay about half a touch size
     * inside the edges. With screenWidth 1080 and touchViewWidth 200, the right clamp applies once
     * x ≥ 780. Only the params change here.
     */
    private void updateLongClickPosition() {
        if (windowManager == null || touchLayer == null) {
            Logger.Companion.error("PendantView", "longClickModelUpdate: windowManager == null || touchViewButton == null");
            return;
        }
        // 边缘限制逻辑
        touchWindowParams.x = (int) (touchRawX - touchViewWidth / 2);
        touchWindowParams.y = (int) (touchRawY - touchViewHeight / 2);
        // 右边缘检测
        if (touchWindowParams.x + touchViewWidth >= screenWidth - touchViewWidth / 2) {
            if (touchWindowParams.y <= touchViewHeight / 2) {
                touchWindowParams.y = touchViewHeight / 2;
            } else if (touchWindowParams.y + touchViewHeight >= screenHeight + barHeight - touchViewHeight / 2) {
                touchWindowParams.y = screenHeight + barHeight - touchViewHeight - touchViewHeight / 2;
            }
            touchWindowParams.x = screenWidth - viewWidth / 2 - touchViewWidth / 2;
        } else // 底部边缘检测
            if (touchWindowParams.y + touchViewHeight >= screenHeight + barHeight - touchViewWidth / 2) {
                touchWindowParams.y = screenHeight + barHeight - touchViewHeight - touchViewWidth / 2;
            } else // 顶部上边缘检测
                if (touchWindowParams.y <= touchViewHeight / 2) {
                    touchWindowParams.y = touchViewHeight / 2;
                    if (touchWindowParams.x <= touchViewWidth / 2) {
                        touchWindowParams.x = touchViewWidth / 2;
                    }
                } else // 左边缘检测
                    if (touchWindowParams.x <= touchViewWidth / 2) {
                        if (touchWindowParams.y <= touchViewHeight / 2) {
                            touchWindowParams.y = touchViewHeight / 2;
                        }
                        touchWindowParams.x = touchViewWidth / 2;
                    }
    }

    /**
     * True when either saved axis is non-zero and differs from the current position, unless the
     * pendant was dragged while activating.
     */
    private boolean isSavedPositionChanged() {
        return ((savedWindowX != 0 && savedWindowX != animWindowParams.x)
                || (savedWindowY != 0 && savedWindowY != animWindowParams.y))
                && !wasDraggedWhileActivating;
    }

    /**
     * Always returns true, so the touch layer consumes every event, including ones whose handling
     * threw and was logged.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        try {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.Companion.info("PendantView", "ACTION_DOWN 手指按下");
                    //记录手指按下的位置
                    downViewX = e.getX();
                    downViewY = e.getY();
                    downScreenX = e.getRawX();
                    // Raw coordinates are used because the touch window itself moves during a
                    // drag, which would make view-relative points drift.
                    downScreenY = e.getRawY() - statusBarOffset;
                    Logger.Companion.debug("PendantView", "xInView = " + downViewX + " yInView = " + downViewY
                                            + " xDownInScreen = " + downScreenX
                                            + " yDownInScreen = " + downScreenY);
                    touchRawX = e.getRawX();
                    touchRawY = e.getRawY() - statusBarOffset;
                    onTouchDownEvent();
                    break;
                case MotionEvent.ACTION_MOVE: // 移动事件
                    isDoubleClick = false;
                    // Moves are ignored until onLoadResFinished, and also while a dock run is
                    // playing.
                    if (!isLoadResFinished) {
                        Logger.Companion.warn("PendantView", "ACTION_MOVE loadResFinish false return");
                        return true;
                    }
                    if (isPlayingDockingAnim) {
                        Logger.Companion.info("PendantView", "ACTION_MOVE play running return");
                        return true;
                    }
                    touchRawX = e.getRawX();
                    touchRawY = e.getRawY() - statusBarOffset;
                    //判断是否需要移动
                    if (isWithinTouchSlop()) {
                        // 说明不动
                        Log.d("PendantView", "ACTION_MOVE: // 说明不动");
                    } else {
                        dismissPropView();
                        closeDialogMenus();
                        // After slop is exceeded, a long-press session aims the catapult.
                        // Otherwise the pendant is dragged, and any pending tap or double-tap
                        // timer is cancelled.
                        if (isLongClickMode) {
                            updateHandleViewPosition();
                            updateLongClickPosition();
                            updateSpinRotation();
                        } else {
                            // 移除点击事件
                            if (delayHandler != null) {
                                isDoubleClick = false;
                                firstClickTime = 0;
                                secondClickTime = 0;
                                delayHandler.removeCallbacksAndMessages(null);
                            }
                            // 更新悬浮窗位置
                            updateTouchLayerParams();
                        }

                        // The first move past slop starts a drag: it reports drag_start and resets
                        // the Spine translation, so a docked, partly hidden pendant is drawn whole
                        // again.
                        if (!isMoving && !isLongClickMode) {
                            Logger.Companion.info("PendantView", "ACTION_MOVE 挂件拖动中");
                            isDragging = true;
                            pendantController.sendSimpleViewEvent("drag_start");
                            if (spineAdapter != null) {
                                spineAdapter.resetTranslate();
                            }
                        }
                        isMoving = true;
                        if (isActivating) {
                            wasDraggedWhileActivating = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP: // 抬起事件
                    Logger.Companion.info("PendantView", "ACTION_UP 抬手");
                    isTouchReleased = true;
                    // isMoving must be false before updateViewsWindowParams, which refuses to run
                    // while moving.
                    isMoving = false; // 分发事件
                    pendantController.sendSimpleViewEvent("action_up");
                    // 贴边移动中不允许再点击
                    if (isPlayingDockingAnim) {
                        Logger.Companion.info("PendantView", "ACTION_UP isPlayingDockingAnimation");
                        return true;
                    }
                    // 处理长按结束
                    handleTouchUp();
                    // A release within slop was already handled by the tap timer. Only real moves
                    // snap and refresh here.
                    if (isWithinTouchSlop() && !isPlayingDockingAnim) {
                        // 本次点击行为 已经在Down被处理
                    } else {
                        if (windowManager != null && !isLongClickMode) {
                            Logger.Companion.info("PendantView", "ACTION_UP 抬手起后更新位置 isActivating : " + isActivating + ",isDragging=" + isDragging);
                            updateViewsWindowParams();
                            if (delayHandler == null) {
                                delayHandler = new Handler();
                            }
                            // The refresh 100 ms later pushes both windows and persists the
                            // snapped position.
                            delayHandler.postDelayed(this::refreshLayouts, 100);
                        }
                        // 抬手时结束悬浮层激活状态
                        if (isDragging) {
                            isActivating = false;
                        }
                        checkPositionAndSendEvent();
                    }
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onTouchCancel();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    Logger.Companion.info("PendantView", "onTouch: outside");
                    hide();
                    break;
                default:
                    // 处理其他事件类型（如ACTION_POINTER_DOWN、ACTION_POINTER_UP等）
                    break;
            }
            return true;
        } catch (Exception ex) {
            Logger.Companion.error("PendantView", "onTouch: ", ex);
        }
        return true;
    }

    /**
     * Resets every gesture flag. An aim in progress is abandoned with the touch layer re-synced to
     * the animation layer, then the pendant is snapped, pushed and persisted as on a normal
     * release.
     */
    private void onTouchCancel() {
        Logger.Companion.info("PendantView", "onTouch ACTION_CANCEL");
        isTouchReleased = true;
        pendantController.sendSimpleViewEvent("cancel");
        if (isDragging) {
            isDragging = false;
            isActivating = false;
        }
        if (moveHandler != null) {
            moveHandler.removeCallbacksAndMessages(null);
            Logger.Companion.info("PendantView", "onTouch ACTION_CANCEL moveHandler.removeCallbacksAndMessages(null)");
        }

        if (isPlayingDockingAnim) {
            isPlayingDockingAnim = false;
            Logger.Companion.info("PendantView", "onTouch ACTION_CANCEL isPlayRunningToDockAnim set false");
        }
        if (isMoving) {
            isMoving = false;
            Logger.Companion.info("PendantView", "onTouch ACTION_CANCEL setIsDragState false");
        }
        if (isDoubleClick) {
            isDoubleClick = false;
            Logger.Companion.info("PendantView", "onTouch ACTION_CANCEL isDoubleClick set false ");
        }
        if (isLongClickMode) {
            isLongClickMode = false;
            showRotateIndicator(false);
            showHandleView(false);
            PendantWindowManager.syncTouchPosition(animWindowParams, touchWindowParams, viewWidth, viewHeight);
            Logger.Companion.info("PendantView", "onTouch ACTION_CANCEL isLongClickModel set false");
        }
        updateViewsWindowParams();
        if (windowManager != null) {
            updateTouchLayerLayout();
            updateAnimLayerLayout();
            recordWinXY();
            Logger.Companion.info("PendantView", "onTouch ACTION_CANCEL updateViewLayout touchViewButton ");
        }
        checkPositionAndSendEvent();
    }

    /**
     * Pauses the flight after a wall hit and resumes it through message 1. The delay grows by 150
     * ms per side touch: 2 touches give 300 + 300 = 600 ms.
     */
    private void scheduleLongPressMove() {
        if (moveHandler != null) {
            getCatapultController().pauseAnimation();
            long delay = baseDelay + getCatapultController().getTouchSideTimes() * 150L;
            moveHandler.sendEmptyMessageDelayed(1, delay);
        }
    }


    /**
     * The launch decision runs only if a LongPressHandler exists, which onTouchDownTimeout creates
     * once a long press is scheduled. All pending long-press messages are dropped first.
     */
    private void handleTouchUp() {
        if (moveHandler != null) {
            Logger.Companion.info("PendantView", "ACTION_UP  isLongClickModel :" + isLongClickMode);
            moveHandler.removeCallbacksAndMessages(null);
            if (isLongClickMode) {
                handleCatapultRelease();
            }
        }
    }

    /**
     * 返回手指在move过程中有没超过系统默认的touchslop距离
     */
    private boolean isWithinTouchSlop() {
        // Squared-distance test. With slop 8, a move of dx 5, dy 6 gives 61 < 64, so it counts as
        // no movement.
        return (touchRawX - downScreenX) * (touchRawX - downScreenX) + (touchRawY - downScreenY) * (touchRawY - downScreenY) < touchSlop * touchSlop;
    }

    /**
     * 贴边动画结束时判断
     */
    private void checkUnGuideState() {
        // Runs after a dock run ends. A cancelled urge-guide state is cleared once, with a notice
        // sent, and goBackInitialPosition is allowed again.
        if (GuideUtil.isCancelUrgeGuideState()) {
            GuideUtil.setCancelUrgeGuideState(false);
            isGoneBackToInitial = false;
            SendEventUtil.sendEventWithJson("checkAndSendUnGuideStateMsg", "notice_keep_side_pendant_event");
        }
    }

    /**
     * 判断最终坐标位置并发送事件
     */
    private void checkPositionAndSendEvent() {
        // Does nothing during aiming or before resources load. An activated pendant in the
        // bottom-left corner runs to the right instead of reporting; with touchViewWidth 200 this
        // means x ≤ 50 and touching the bottom.
        if (isLongClickMode) {
            return;
        }
        if (!isLoadResFinished) {
            Logger.Companion.warn("PendantView", "checkPositionAndSendEvent loadResFinish  false return");
            return;
        }
        Logger.Companion.info("PendantView", "checkPositionAndSendEvent touchWindowParams.x=" + touchWindowParams.x + "  touchWindowParams.y=" + touchWindowParams.y + "  touchViewHeight=" + touchViewHeight + "  mScreenHeight + barHeight=" + (screenHeight + barHeight));
        // 位于左下角时跑向右边
        if (isPendantActivated() && touchWindowParams.x <= touchViewWidth / 4 && touchWindowParams.y + touchViewHeight >= screenHeight + barHeight) {
            runToRightAnim(rightDockFlag);
            return;
        }
        pendantController.sendSimpleViewEvent("check_position_and_send_event");
    }

    /**
     * 收起对话框菜单
     */

    private void closeMenusDirectly() {
        // Closes the bubble and prompt without animation and the satellite menu directly. The
        // bubbleMenu and promptDialogView fields are not cleared here.
        Logger.Companion.info("PendantView", "closeMenusDirectly: ");
        if (bubbleMenu != null) {
            Logger.Companion.info("PendantView", "closeMenusDirectly: 关闭气泡");
            bubbleMenu.dismiss(false);
        }
        if (promptDialogView != null) {
            Logger.Companion.info("PendantView", "closeMenusDirectly: 关闭提示框");
            promptDialogView.dismiss(false);
        }
        hideSatelliteMenu(false, "closeMenusDirectly");
    }

    //计算连线的角度
    private int calcTouchAngle(float x1, float y1, float x2, float y2) {
        // Also stores catapultDistance and touchAngle as side effects. acos gives 0–180 and is
        // mirrored when the finger is above the start, so finger (200,200) with start (200,300)
        // gives -90 + 360 = 270. At zero distance acos receives NaN, and (int) NaN is 0.
        catapultDistance = calcDistance(x1, y1, x2, y2);
        double alpha = Math.acos((x1 - x2) / catapultDistance) * 180 / Math.PI;
        touchAngle = (int) alpha;
        if (y1 < y2) {
            touchAngle = -touchAngle;
        }
        if (touchAngle < 0) {
            touchAngle = touchAngle + 360;
        }
        Logger.Companion.debug("PendantView", "RoundSpinView x:" + x1 + ",y:" + y1 + ",degree:" + touchAngle + " ，distance ： " + catapultDistance);
        return touchAngle;
    }

    private float calcDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Does nothing if a dock run is active or the run loop is already the current animation. The
     * run covers the window's start x in 2 s, so it ends at x = 0.
     */
    private void runToLeftAnim() {
        if (dockAnimator != null && dockAnimator.isStarted()) {
            Logger.Companion.debug("PendantView", "runToLeft anim already started");
            return;
        }
        if (!TextUtils.equals(runLoopAnimation, currentAnimation)) {
            setCurrentAnimation(runLoopAnimation);
            isPlayingDockingAnim = true;
            final int mTouchWindowParamsRawX = (int) (touchRawX - downViewX);
            dockAnimator = ValueAnimator.ofInt(0, (int) (touchRawX - downViewX));
            dockAnimator.addUpdateListener(animation -> onRunToLeftUpdate(mTouchWindowParamsRawX, animation));
            dockAnimator.addListener(new AnimatorListenerAdapter() {
                private void finishDock() {
                    // 100 ms after the run, the window slides a further dockOffsetX off screen,
                    // and the Spine is translated back so the character stays drawn at the edge.
                    animWindowParams.x -= dockOffsetX;
                    if (spineAdapter != null) {
                        spineAdapter.translate(dockOffsetX, 0);
                    }
                    updateAnimLayerLayout();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    isPlayingDockingAnim = false;
                    // On cancel, the touch layer takes the animation layer's x wherever the run
                    // stopped, and that position is persisted.
                    touchWindowParams.x = animWindowParams.x;
                    touchWindowPoint.x = touchWindowParams.x;
                    touchWindowPoint.y = touchWindowParams.y;
                    updateTouchLayerLayout();
                    recordWinXY();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    delayHandler.postDelayed(this::finishDock, 100);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (spineAdapter != null) {
                        spineAdapter.resetTranslate();
                    }
                    //根据上下的状态调整y
                    if (dockingState == 34) {
                        animWindowParams.y -= dockOffsetY;
                    } else if (dockingState == 33) {
                        animWindowParams.y += dockOffsetY;
                    }
                }
            });
            dockAnimator.setDuration(2000);
            dockAnimator.start();
        }
    }

    /**
     * Mirrors runToLeftAnim. The distance is max = screenWidth - start x - window width; for 1080
     * - 500 - 300 that is 280 px over 2 s. It also reports a translation action to JS.
     */
    private void runToRightAnim(int direction) {
        if (dockAnimator != null && dockAnimator.isStarted()) {
            Logger.Companion.debug("PendantView", "runToRight anim already started");
            return;
        }
        if (!TextUtils.equals(runLoopAnimation, currentAnimation)) {
            pendantController.sendEventToJs("record_pendant_action_event", "translation");
            setCurrentAnimation(runLoopAnimation);
            isPlayingDockingAnim = true;
            final float mScreenWidth = screenWidth;
            final int mTouchWindowParamsRawX = (int) (touchRawX - downViewX);
            final int max = (int) (mScreenWidth - (touchRawX - downViewX) - animWindowParams.width);
            dockAnimator = ValueAnimator.ofInt(0, max);
            dockAnimator.addUpdateListener(animation -> onRunToRightUpdate(mTouchWindowParamsRawX, max, direction, animation));
            dockAnimator.addListener(new AnimatorListenerAdapter() {
                private void finishDock() {
                    animWindowParams.x += dockOffsetX;
                    if (spineAdapter != null) {
                        spineAdapter.translate(-dockOffsetX, 0);
                    }
                    updateAnimLayerLayout();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    isPlayingDockingAnim = false;
                    touchWindowParams.x = animWindowParams.x;
                    touchWindowPoint.x = touchWindowParams.x;
                    touchWindowPoint.y = touchWindowParams.y;
                    updateTouchLayerLayout();
                    recordWinXY();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    delayHandler.postDelayed(this::finishDock, 100);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (spineAdapter != null) {
                        spineAdapter.resetTranslate();
                    }
                    //根据上下的状态调整y
                    if (dockingState == 34) {
                        animWindowParams.y -= dockOffsetY;
                    } else if (dockingState == 33) {
                        animWindowParams.y += dockOffsetY;
                    }
                }
            });
            dockAnimator.setDuration(2000);
            dockAnimator.start();
        }
    }

    /**
     * 关闭卫星菜单及对话框类菜单（气泡、提示框等）
     */
    public void closeDialogMenus() {
        // The satellite menu always closes. When the ping response has gestureSwitch on, bubbles
        // and dialogs stay open.
        hideSatelliteMenu(true, "closeDialogMenus");
        PingResponse pingResponse = pendantController.manager.pingResponse;
        if (pingResponse != null && pingResponse.gestureSwitch) {
            Logger.Companion.debug("PendantView", "actionOutSideCloseDialogMenus gestureSwitch = true");
            return;
        }
        Logger.Companion.debug("PendantView", "actionOutSideCloseDialogMenus pingResponse = null or gestureSwitch = false");
        if (bubbleMenu != null && bubbleMenu.isOpen()) {
            bubbleMenu.animateVisibility(true,isMoving);
            bubbleMenu = null;
        }
        hideDialogBubbleAnimated();
        hideUniversalDialog();
    }

    /**
     * Clears box data, removes the helper windows, closes menus and dialogs without animation,
     * then hides both layers. Pointer capture is released only on API 26 and later, where that
     * call exists. Errors are logged.
     */
    public void removeWindowView() {
        try {
            Logger.Companion.debug("PendantView", "removeWindowView ");
            if (satelliteMenu != null) {
                satelliteMenu.removeLoverPopView();
            }
            pendantController.sendEvent("box_clear_list");//清空数据
            removeFloatViews();
            closeMenusDirectly();
            hideDialogBubbleNoAnim();

            setVisibility(View.GONE, "removeWindowView");

            // 释放指针捕获
            if (contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentView.releasePointerCapture();
            }


        } catch (Exception e) {
            Logger.Companion.error("PendantView", "removeMemoryWindowView: ", e);
        }
    }

    private void removeFloatViews() {
        Logger.Companion.info("PendantView", "removeFloatViews");
        dismissHelperView();
        dismissHandleView();
        dismissRotateIndicator();
        dismissPropView();
    }

    /**
     * Returns 1 when the animation layer's centre is in the left half and 0 otherwise, including
     * when animWindowParams is null.
     */
    private int getHalfScreenSide() {
        // 当前挂件在屏幕左侧
        if (animWindowParams != null && animWindowParams.x + viewWidth / 2 < screenWidth / 2) {
            return 1;
        }//当前挂件在屏幕右侧
        else {
            return 0;
        }
    }

    /**
     * 创建动画层和触摸层视图
     */
    public void createAndAddViewsToWindowManager() {
        // The touch layer is an empty View, so it only receives events. Both builders take the
        // params objects, which must already be set.
        Logger.Companion.info("PendantView", "createAndAddViewsToWindowManager");
        // 添加动画视图
        animLayer = new FloatingOverlayLayout.Builder(context).setView(contentView).setLayoutParams(animWindowParams).build();
        // 添加触摸视图
        touchLayer = new FloatingOverlayLayout.Builder(context).setView(new View(context)).setLayoutParams(touchWindowParams).build();
    }

    /**
     * 销毁视图和清理资源
     */
    public void destroy() {
        // Handlers and animations are stopped before the views are released, so no queued callback
        // runs on layers that are being torn down. The fields are then nulled, so later update
        // calls log errors rather than reaching released layers.
        Logger.Companion.info("PendantView", "destroy: ");

        // 1. 停止状态更新
        windowStateHelper.cancelUpdate();

        // 2. 清理所有Handler队列
        mainHandler.removeCallbacksAndMessages(null);
        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
        if (moveHandler != null) moveHandler.removeCallbacksAndMessages(null);
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);

        // 3. 取消所有动画
        if (dockAnimator != null) dockAnimator.cancel();
        if (catapultController != null) catapultController.cancelAnimation();

        // 4. 移除所有子对话框视图
        removeWindowView();

        // 5. 释放Spine骨骼资源
        if (spineAdapter != null) {
            spineAdapter.clearSkeleton();
        }

        // 6. 释放视图
        try {
            animLayer.removeView(contentView);
            if (animLayer != null) {
                animLayer.release();
            }
            if (touchLayer != null) {
                touchLayer.release();
            }
            Logger.Companion.info("PendantView", "destroy: view detached.");
            windowManager = null;
            animLayer = null;
            touchLayer = null;
            contentView = null;
            spineAdapter = null;
            currentAnimation = null;
            runLoopAnimation = null;
        } catch (Exception e) {
            Logger.Companion.error("PendantView", "destroy: ", e);
        }
    }

    /**
     * 检查卫星菜单是否未显示
     *
     * @return true 表示卫星菜单未显示
     */
    public boolean isSatelliteMenuNotShowing() {
        if (satelliteMenu == null) {
            return true; // 未初始化，视为未显示
        }
        return !satelliteMenu.isSatelliteMenuShowing();
    }

    /**
     * Picks the side from the touch layer's centre. On the right it passes dockDirectionDefault,
     * so y is not forced to the bottom corner.
     */
    public void dockingToNearEdge() {
        Logger.Companion.info("PendantView", "dockingToNearEdge  贴边");
        setAnimationListenerCb(null, "");
        setAnimationCompleteListener(null);
        dismissPropView();
        closeDialogMenus();
        // 判断挂件位置，计算贴在那侧
        if (touchWindowParams.x + touchViewWidth / 2 < screenWidth / 2) {
            // 挂件在屏幕左侧
            runToLeftAnim();
        } else {
            // 挂件在屏幕右侧
            runToRightAnim(dockDirectionDefault);
        }
    }

    /**
     * 不播放动画，直接贴到指定边
     *
     * @param direction 贴边状态 31：左 32：右 33：顶 34：底
     */
    public void dockingToNearSideWithoutAnim(int direction) {
        // Puts the animation layer fully past the chosen edge and lets updateViewsWindowParams
        // snap it. For 31, x = -viewWidth passes -defLR, so the left branch docks it at 0 -
        // offsetX.
        try {
            switch (direction) {
                case 31:
                    animWindowParams.x = -viewWidth;
                    break;
                case 32:
                    animWindowParams.x = screenWidth;
                    break;
                case 33:
                    animWindowParams.y = -viewHeight;
                    break;
                case 34:
                    animWindowParams.y = screenHeight;
                    break;
                default:
                    break;
            }
            Logger.Companion.debug("PendantView", "dockingToNearSideWithoutAnim: docking=" + direction);
            updateViewsWindowParams();
            refreshLayouts();
        } catch (Exception ex) {
            Logger.Companion.debug("PendantView", "dockingToNearSideWithoutAnim", ex);
        }
    }

    public void setAnimWindowParams(WindowManager.LayoutParams animWindowParams) {
        this.animWindowParams = animWindowParams;
        if (animLayer != null) {
            updateAnimLayerLayout();
        }
        Logger.Companion.debug("PendantView", "setAnimWindowParams, x,y = " + animWindowParams.x + "," + animWindowParams.y);
    }

    /**
     * Brings the layer fully on screen at the same edge and centres the touch layer on it.
     * dockingState is left as it was.
     */
    public void exitFormDockingState() {
        try {
            if (dockingState == -1) {
                Logger.Companion.debug("PendantView", "exitFormDockingState not docking");
                return;
            }
            Logger.Companion.debug("PendantView", "exitFormDockingState " + dockingState);
            switch (dockingState) {
                case 31:
                    animWindowParams.x = 0;
                    touchWindowParams.x = (viewWidth - touchViewWidth) / 2;
                    break;
                case 32:
                    animWindowParams.x = screenWidth - viewWidth;
                    touchWindowParams.x = animWindowParams.x + (viewWidth - touchViewWidth) / 2;
                    break;
                case 33:
                    animWindowParams.y = 0;
                    touchWindowParams.y = (viewHeight - touchViewHeight) / 2;
                    break;
                case 34:
                    animWindowParams.y = screenHeight - viewHeight;
                    touchWindowParams.y = animWindowParams.y + (viewHeight - touchViewHeight) / 2;
                    break;
                default:
                    break;
            }
            updateAnimLayerLayout();
            updateTouchLayerLayout();
            if (spineAdapter != null) {
                spineAdapter.resetTranslate();
            }
        } catch (Exception e) {
            Logger.Companion.error("PendantView", "exitFormDockingState", e);
        }
    }

    public void setAnimationCompleteListener(AnimationCallback endCallback) {
        if (spineAdapter == null) {
            Logger.Companion.warn("PendantView", "setAnimationCompleteListener: mSpineAppAdapter == null");
            return;
        }
        spineAdapter.setEndCallback(endCallback);
    }

    // 计算视图在屏幕上的中心点坐标
    public Point getViewCenterOnScreen(View view) {
        // Uses measured sizes, so the result is meaningful only after a layout pass. The status
        // bar height is subtracted to match the coordinates the window params use.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        location[0] = location[0] + view.getMeasuredWidth() / 2; // 中心点X
        location[1] = location[1] + view.getMeasuredHeight() / 2 - DisplayUtil.getStatusBarHeight(context); // Y考虑状态栏
        return new Point(location[0], location[1]);
    }

    public void setAnimationListenerCb(SpineEventCallback listener, String animationName) {
        if (spineAdapter == null) {
            Logger.Companion.warn("PendantView", "setAnimationListenerCb: mSpineAppAdapter == null");
            return;
        }
        spineAdapter.setAnimationListenerCb(listener, animationName);
    }

    public int getAnimLayerHeight() {
        return animLayer.getHeight();
    }


    /**
     * rotateImageView is taken only when shown. updateSpinRotation rotates it, so aiming needs a
     * show first.
     */
    public void showRotateIndicator(boolean show) {
        if (rotateIndicator == null) {
            rotateIndicator = new ArrowView(context, windowManager, viewWidth, viewHeight);
        }
        rotateIndicator.setAngleViewVisible(show, animWindowParams);
        if (show) {
            rotateImageView = rotateIndicator.getAngleImage();
        }
    }

    public View getAnimLayer() {
        return animLayer;
    }


    /**
     * A missing animation falls back to the idle one, and nothing plays if that is empty too. The
     * animation plays once with the callback, faces by screen half (0 left, 1 right) and becomes
     * currentAnimation.
     */
    public void playAnimationWithCallback(String animation, AnimationCallback callback) {
        try {
            if (!checkAnimationExists(animation)) {
                String idle1 = spineAdapter.getIdleAnimation();
                if (TextUtils.isEmpty(idle1)) {
                    Logger.Companion.error("PendantView", "setCurAnimationCBack Idle1资源不存在");
                    return;
                } else {
                    Logger.Companion.error("PendantView", "setCurAnimationCBack 重大问题资源不存在 ： " + animation + " ，替换默认0资源 ： " + idle1);
                    animation = idle1;
                }
            }
            Logger.Companion.debug("PendantView", "setCurAnimationCBack " + animation);
            spineAdapter.setEndCallback(callback);
            spineAdapter.playAnimation(animation, false);
            //设置角度。
            if (animWindowParams.x + viewWidth / 2 < screenWidth / 2) {
                spineAdapter.setRotation(0);
            } else {
                spineAdapter.setRotation(1);
            }
            currentAnimation = animation;
        } catch (Exception e) {
            Logger.Companion.error("PendantView", "setCurAnimationLoop: ", e);
        }
    }

    public WindowManager.LayoutParams getAnimWindowParams() {
        return animWindowParams;
    }

    /**
     * Up to three names containing "_zan" are preferred. Otherwise up to ten random draws try to
     * avoid names containing "tb"; if all ten contain it, the last draw is used. Playing also
     * activates the pendant when it is inactive.
     */
    public void playRandomAnim() {
        if (spineAdapter == null || spineAdapter.getAnimationNames() == null || spineAdapter.getAnimationNames().isEmpty()) {
            Logger.Companion.error("PendantView", "playRandomAnim: illegal state SpineAdapter or getAnimations() is null or empty. SpineAdapter=" + spineAdapter);
            return;
        }
        Logger.Companion.debug("PendantView", "playSpecifiedAnim: anims size=" + spineAdapter.getAnimationNames().size());
        List<String> favAnims = new ArrayList<>(3);
        for (String anim : spineAdapter.getAnimationNames()) {
            if (anim.contains("_zan") && favAnims.size() < 3) {
                Logger.Companion.debug("PendantView", "playSpecifiedAnim: favAnims.add=" + anim);
                favAnims.add(anim);
            }
        }
        String anim = "";
        if (favAnims.isEmpty()) {
            Logger.Companion.debug("PendantView", "playSpecifiedAnim:  播放一个随机非贴边动画。");
            for (int i = 10; i > 0; i--) {
                Random random = new Random();
                int rand = random.nextInt(spineAdapter.getAnimationNames().size());
                anim = spineAdapter.getAnimationNames().get(rand);
                if (!anim.contains("tb")) {
                    break;
                }
            }
        } else {
            Random random = new Random();
            int rand = random.nextInt(favAnims.size());
            anim = favAnims.get(rand);
        }
        Logger.Companion.debug("PendantView", "playRandomAnim() called anim=" + anim);
        if (anim == null || !isLoadResFinished) {
            Logger.Companion.error("PendantView", "playRandomAnim: anim= " + anim + " ,loadResFinish : " + isLoadResFinished);
            return;
        }
        long performTs = System.currentTimeMillis();
        Logger.Companion.info("PendantView", "playRandomAnim: anim= " + anim + ",performTs=" + performTs);
        SpUtils.setLastPendantPerformTime(performTs);
        if (!isPendantActivated()) {//未激活 手动触发动作
            dismissHelperView();
            pendantController.getPrefs().setActivate(true);
            Logger.Companion.info("PendantView", "playRandomAnim: 设置挂件为激活状态 = " + anim);
        }

        playAnimationWithCallback(anim, new AnimationCallback() {
            @Override
            public void onComplete(String animationName) {
                Logger.Companion.info("PendantView", "playRandomAnim onComplete");
                checkPositionAndSendEvent();
            }
        });
    }

    public boolean checkAnimationExists(String animationName) {
        boolean isExists = false;
        if (spineAdapter != null){
            isExists = spineAdapter.hasAnimation(animationName);
        }
        Logger.Companion.info("PendantView", "checkAnimationExists animationName : " + animationName + " ,isExists : " + isExists);
        return isExists;
    }

    public void printPosition() {
        if (animWindowParams == null || touchWindowParams == null) {
            Logger.Companion.error("PendantView", "printPosition mWindowParams == null || touchWindowParams == null");
            return;
        }
        String animPosition = animWindowParams.x + "_" + animWindowParams.y + "_" + dockingState;
        String touchPosition = touchWindowParams.x + "_" + touchWindowParams.y + "_" + dockingState;
        String pos = "barHeight : " + barHeight + " ,mScreenWidth : " + screenWidth
                + " ,mScreenHeight : " + screenHeight
                + " , mWindowParamsxy :" + animPosition
                + " ,touchWindowParams " + touchPosition;
        Logger.Companion.debug("PendantView", "printPosition  position ： " + pos);
    }

    /**
     * Persists both layers as "x_y_dock", for example "-100_300_31", plus the current display
     * size. Nothing is saved when both x values lie beyond screenWidth.
     */
    public void recordWinXY() {
        Logger.Companion.info("PendantView", "recordWinXY 是否横屏 mScreenWidth : " + screenWidth + " , touchWindowParams : " + (touchWindowParams.x + " | " + touchWindowParams.y)
                + " ,mWindowParams : " + (animWindowParams.x + " | " + animWindowParams.y));
        boolean isHorizontal = touchWindowParams.x > screenWidth && animWindowParams.x > screenWidth;
        if (isHorizontal) {//横屏来的坐标数据 不保存
            Logger.Companion.error("PendantView", "recordWinXY 检查挂件坐标反转，判断为横屏 不保存XY数据  return");
            return;
        }

        String xyd = "" + animWindowParams.x + "_" + animWindowParams.y + "_" + dockingState;
        Logger.Companion.info("PendantView", "【ANIM_XYD】recordWinXYD： " + xyd);
        pendantController.getPositionManagerValue().setWinPosition(xyd);
        String touchXyd = "" + touchWindowParams.x + "_" + touchWindowParams.y + "_" + dockingState;
        Logger.Companion.info("PendantView", "【TOUCH_XYD】recordTouchWinXYD： " + touchXyd);
        pendantController.getPositionManagerValue().setTopPoint(touchXyd);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Size screenSize = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        Logger.Companion.debug("PendantView", "recordWinXY: ScreenChange screenSize=" + screenSize);
        SpUtils.setScrSize(screenSize.toString());
    }

    public void dismissHelperView() {
        if (overlayHelper != null) {
            overlayHelper.removeGuideView();
            overlayHelper = null;
        }
    }

    /**
     * Always builds a new guide window, because dismissHelperView clears the old one first.
     */
    public void showGuideView() {
        dismissHelperView();
        if (overlayHelper == null) {
            overlayHelper = new GuideView(context, windowManager, viewWidth, viewHeight);
        }
        overlayHelper.showGuideView(animWindowParams);
    }

    public void dismissRotateIndicator() {
        if (rotateIndicator != null) {
            rotateIndicator.removeAngleView();
        }
    }

    public void closeTipsDialog() {
        if (promptDialogView != null && promptDialogView.isShowing()) {
            Logger.Companion.info("PendantView", "closeTipsDialog");
            promptDialogView.animateVisibility(false,isMoving);
            promptDialogView = null;
        }
    }

    public void dismissHandleView() {
        if (handleView != null) {
            handleView.removeHandleView();
        }
    }

    public void setCurrentAnimation(String animation) {
        setCurrentAnimationAndFacing(-1, animation);
    }

    public String getCurrentAnimation() {
        return currentAnimation;
    }

    /**
     * facing -1 means face by position, with centre x left of the middle giving 0 and otherwise 1.
     * Missing names fall back to the idle animation.
     */
    public void setCurrentAnimationAndFacing(int facing, String animation) {
        Logger.Companion.debug("PendantView", "setCurrentAnimationAndFacing facing = [" + facing + "], animation = [" + animation + "]");
        try {
            if (!checkAnimationExists(animation)) {
                String idle1 = spineAdapter.getIdleAnimation();
                if (TextUtils.isEmpty(idle1)) {
                    Logger.Companion.error("PendantView", "setCurAnimationPosition Idle1资源不存在");
                    return;
                } else {
                    Logger.Companion.error("PendantView", "setCurAnimationPosition 重大问题资源不存在 ： " + animation + " ，替换默认0资源 ： " + idle1);
                    animation = idle1;
                }
            }
            // The whole name must match: "Q_abc_gx" and "Q_abc_gx01" force facing 0, but
            // "Q_abc_gx02" does not.
            if (animation.matches("Q_[a-z]+_gx(01)?$")) {//这些动画固定朝向0
                facing = 0;
            }
            spineAdapter.playLoop(animation);
            if (facing != -1) {//不等于-1，根据传进来的朝向 对应播放
                spineAdapter.setRotation(facing);
            } else {//根据当前挂件的真实位置来计算朝向
                int position = animWindowParams.x + Math.abs(viewWidth / 2);//当前挂件中心点的位置
                Logger.Companion.info("PendantView", "setCurAnimation 挂件 mWindowParams.x : " + animWindowParams.x + " , viewSizeWidth " + viewWidth + " , position : " + position + " ,mScreenWidth /2 : " + (screenWidth / 2));
                if (position < screenWidth / 2) {//当前挂件在屏幕左侧
                    if (spineAdapter != null) {
                        spineAdapter.setRotation(0);//脸图朝向右边
                    }
                    Logger.Companion.info("PendantView", "setCurAnimation 挂件在左边时，脸图转向右");
                } else {//当前挂件在屏幕右侧
                    if (spineAdapter != null) {
                        spineAdapter.setRotation(1);//脸图朝向左边
                    }
                    Logger.Companion.info("PendantView", "setCurAnimation 挂件在右边，脸图转向左");
                }
            }
            currentAnimation = animation;
        } catch (Exception e) {
            Logger.Companion.error("PendantView", "setCurAnimationPosition: ", e);
        }
    }

    /**
     * The visibility change is posted 50 ms later, so it applies after the touch parameters that
     * the same gesture updated.
     */
    public void showHandleView(boolean show) {
        if (handleView == null) {
            handleView = new DragHandleView(context, windowManager, touchViewWidth, touchViewHeight);
        }
        delayHandler.postDelayed(() -> setHandleViewVisible(show), 50);
    }

    /**
     * 解析偏移量字符串
     *
     * @param offsetString 偏移量 格式 ：60_60
     * @return [水平偏移量, 垂直偏移量]
     */
    public int[] parseOffsetArray(String offsetString) {
        // "60_60" gives [60, 60], "60" gives [60, 0], "a_5" gives [0, 5], and null or empty gives
        // [0, 0]. Each part fails separately to 0.
        int finalX = 0, finalY = 0;
        if (!TextUtils.isEmpty(offsetString)) {
            String[] offsets = offsetString.split("_");
            if (offsets != null && offsets.length > 0) {
                int offsetX = 0, offsetY = 0;
                try {
                    if (offsets.length > 0) {
                        offsetX = Integer.parseInt(offsets[0]);//水平偏移量
                    }
                } catch (Exception e) {
                    offsetX = 0;
                    Logger.Companion.error("PendantView", "getOffsetArray ", e);
                }
                try {
                    if (offsets.length > 1) {
                        offsetY = Integer.parseInt(offsets[1]);//垂直偏移量
                    }
                } catch (Exception e) {
                    offsetY = 0;
                    Logger.Companion.error("PendantView", "getOffsetArray ", e);
                }
                finalX = offsetX;
                finalY = offsetY;
            }
        }
        return new int[]{finalX, finalY};
    }

    /**
     * Ends a catapult flight. It persists the position, sets the touch listener that the launch
     * removed, and pushes the touch window 100 ms later. It then plays the finish animation when
     * one is configured, and checks the position afterwards.
     */
    public void setLongClickFinish() {
        if (touchLayer == null) {
            return;
        }
        recordWinXY();
        touchLayer.setOnTouchListener(this);
        delayHandler.postDelayed(this::updateTouchLayerLayout, 100);
        touchWindowPoint.x = touchWindowParams.x;
        touchWindowPoint.y = touchWindowParams.y;
        isLongClickMode = false;
        Logger.Companion.info("PendantView", "setLongClickFinish  false: ");
        showHandleView(false);
        getCatapultController().reportCatapultEnd();
        Logger.Companion.info("PendantView", "setLongClickFinish  iniCatapult != null : " + (iniCatapult != null));
        Logger.Companion.info("PendantView", "setLongClickFinish  !TextUtils.isEmpty(iniCatapult.getFinishRes()) : " + (iniCatapult != null && !TextUtils.isEmpty(iniCatapult.getFinishRes())));
        if (iniCatapult != null && !TextUtils.isEmpty(iniCatapult.getFinishRes())) {
            playAnimationWithCallback(iniCatapult.getFinishRes(), new AnimationCallback() {
                @Override
                public void onComplete(String animationName) {
                    Logger.Companion.info("PendantView", "setLongClickFinish  endCallBack: ");
                    if (spineAdapter != null) {
                        spineAdapter.setEndCallback(null);
                    }
                    checkPositionAndSendEvent();
                }
            });
        } else {
            if (spineAdapter != null) {
                spineAdapter.setEndCallback(null);
            }
            checkPositionAndSendEvent();
        }
    }

    @Nullable
    public OverlaySpinesMgr getOverlaySpinesMgr() {
        if (spineAdapter != null) {
            return spineAdapter.getOverlayMgr();
        }
        return null;
    }

    /**
     * Hides the pendant, sends "1" with the open/close event to the process, and stores false as
     * the no-disturb state.
     */
    public void setNotDisturb() {
        Logger.Companion.info("PendantView", "setNotDisturb 隐藏");
        setVisibility(View.GONE, "setNotDisturb");
        EventActionBean eventActionBean = new EventActionBean();
        eventActionBean.eventFlag = "open_or_close_pendant_action";
        eventActionBean.jsonData = "1";
        SendEventHelper.sendProcessEventData(context, eventActionBean);
        SpUtils.setNoDisturbState(false);
    }

    public Point getTouchViewCenter() {
        return getViewCenterOnScreen(touchLayer);
    }

    public int[] getViewSize() {
        return new int[]{viewWidth, viewHeight};
    }

    /**
     * Reports VISIBLE only when both layers exist and are visible. Any other combination counts as
     * GONE.
     */
    public int getViewsVisibility() {
        if (animLayer != null && touchLayer != null) {
            if (touchLayer.getVisibility() == View.VISIBLE && animLayer.getVisibility() == View.VISIBLE) {
                Logger.Companion.info("PendantView", "getViewsVisibility   【挂件显示中】");
                return View.VISIBLE;
            }
        } else {
            Logger.Companion.warn("PendantView", "getViewsVisibility: anim or touch layer is null,anim=" + animLayer + ",touch=" + touchLayer);
        }
        Logger.Companion.info("PendantView", "getViewsVisibility 【挂件隐藏中】");
        return View.GONE;
    }

    /**
     * "0123456789" (10 characters) is long, while 9 characters or fewer is short.
     */
    public void setBubbleLong(String msg) {
        if (msg.length() > 9) {
            isBubbleLong = true;
        } else {
            isBubbleLong = false;
        }
    }

    /**
     * Moves an undocked pendant near the bottom-right once. With a 1080×2340 screen and a 300×300
     * view: anim (750, 1830), touch (825, 1830 + 75 - 37 = 1868).
     */
    public void goBackInitialPosition() {
        Logger.Companion.debug("PendantView", "goBackInitialPosition, is go backed " + isGoneBackToInitial);
        if (isGoneBackToInitial) {
            return ;
        }
        dockingState = -1;
        isGoneBackToInitial = true;
        animWindowParams.x = screenWidth - viewWidth - 30;
        animWindowParams.y = screenHeight - viewHeight - viewHeight/2 - 60;
        touchWindowParams.x = animWindowParams.x + viewWidth/4;
        touchWindowParams.y = animWindowParams.y + viewHeight/4 - viewHeight/4/2;
        if (spineAdapter != null) {
            spineAdapter.resetTranslate();
        }
        updateAnimLayerLayout();
        updateTouchLayerLayout();
        recordWinXY();
    }


    public void setTouchListener() {
        //触摸事件监听
        if (touchLayer != null) {
            Logger.Companion.info("PendantView", "setTouchListener  加载资源完成设置事件接收 ");
            touchLayer.setOnTouchListener(this);
            touchLayer.setOnKeyListener(this);
        } else {
            Logger.Companion.error("PendantView", "setTouchListener mTouchLayer == null ");
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    public void handleStateAndAnim(String fromTag) {
        Logger.Companion.info("PendantView", "handleStateAndAnim fromTag:" + fromTag + ",dockingState=" + dockingState);
        pendantController.sendEventToJs("set_docking_state", dockingState);
        if (!GuideUtil.isCancelUrgeGuideState()) {//没有被取消
            Logger.Companion.info("PendantView", "handleStateAndAnim refresh anim");
            pendantController.sendEvent("anim_show");
        }
    }

    public void initTouchPoint(WindowManager.LayoutParams mTouchWindowParams) {
        touchWindowPoint = new Point(mTouchWindowParams.x, mTouchWindowParams.y);
    }

    public boolean isSpineLoaded() {
        return spineAdapter != null && spineAdapter.haveNonCompleteCallback();
    }

    public void setTouchWindowParams(WindowManager.LayoutParams params) {
        touchWindowParams = params;
        if (touchLayer != null) {
            updateTouchLayerLayout();
        }
    }

    public void onEnterLandscapeMode() {
        Logger.Companion.debug("PendantView", "onEnterLandscapeMode() called");
        hidePendant("onEnterLandscapeMode");
    }

    public void onLoadResFinished() {
        Logger.Companion.info("PendantView", "onLoadResFinished");
        isLoadResFinished = true;
    }

    /**
     * 抬手或激活变化后，根据位置计算贴边状态并更新两层窗口参数
     */
    public void updateViewsWindowParams() {
        // Snaps after a release. Right, bottom, top and left are tested in that order, and the
        // first match returns. A right snap is skipped while top or bottom docked, and the other
        // way round. No edge match leaves the params unchanged. An inactive pendant saves its
        // position, uses zero dock offsets and gets larger touch margins.
        if (isMoving) {
            Logger.Companion.error("PendantView", "updateViewsWindowParams: illegal state isMoving.");
            return;
        }
        boolean isActivated = isPendantActivated();
        boolean isUrgeGuide = GuideUtil.isUrgeGuideState();
        int offsetX = dockOffsetX;
        int offsetY = dockOffsetY;
        if (isUrgeGuide) {
            offsetX = 0;
            offsetY = 0;
        }
        if (!isActivated) {
            savedWindowX = animWindowParams.x;
            savedWindowY = animWindowParams.y;
            offsetX = 0;
            offsetY = 0;
        }
        Logger.Companion.info("PendantView", "updateViewsWindowParams isActivate : " + isActivated + " ,defLR : " + defLR + " isForceGuide=" + isUrgeGuide);
        // Thresholds stay 0 until first used while activated. With defLR 0 the right test is
        // simply viewWidth + x ≥ screenWidth.
        if (isActivated && defLR == 0) {
            initDefaultPositions();
        }
        int animX = animWindowParams.x;
        // 贴右
        if (viewWidth + animX >= defLR + screenWidth && dockingState != 33 && dockingState != 34) {
            if (animWindowParams.y <= 0) {
                animWindowParams.y = 0;
                if (isActivated && !isUrgeGuide) {
                    touchWindowParams.y = viewHeight / 4 - viewHeight / 4 / 2;
                } else {
                    touchWindowParams.y = viewHeight / 8;
                }
            } else if (animWindowParams.y + viewHeight >= screenHeight + barHeight) {
                animWindowParams.y = screenHeight - viewHeight + barHeight;
                touchWindowParams.y = isActivated && !isUrgeGuide ? screenHeight + barHeight - touchViewHeight : touchWindowParams.y - touchViewHeight / 2;
            }
            if (spineAdapter != null) {
                spineAdapter.translate(-offsetX, 0);
            }
            animWindowParams.x = screenWidth - viewWidth + offsetX;
            int touchWidth;
            if (isActivated && !isUrgeGuide) {
                touchWidth = touchViewWidth;
            } else {
                touchWidth = touchViewWidth + touchViewWidth / 2;
            }
            touchWindowParams.x = screenWidth - touchWidth;
            if (isActivated) {
                dockingState = 32;
                touchWindowPoint.x = touchWindowParams.x;
                touchWindowPoint.y = touchWindowParams.y;
                // touchWindowPoint keeps the unshifted position, and only touchWindowParams gets
                // the host offset.
                touchWindowParams.x = touchWindowPoint.x + zyHostOffset[0];
                touchWindowParams.y = touchWindowPoint.y + zyHostOffset[1];
                Logger.Companion.info("PendantView", "updateViewsWindowParams 贴右时 : " + touchWindowParams.x + "|" + touchWindowParams.y + " ,touchWinLR[0] :" + zyHostOffset[0]);
            }
            return;
        }
        // 贴底
        if (bottomThreshold + viewHeight + animWindowParams.y >= screenHeight + barHeight && dockingState != 31 && dockingState != 32) {
            animWindowParams.y = screenHeight - viewHeight + offsetY + barHeight;
            touchWindowParams.y = screenHeight + barHeight - touchViewHeight;
            if (isActivated && !isUrgeGuide) {
                if (animX >= screenWidth - viewWidth) {
                    animWindowParams.x = screenWidth - viewWidth;
                    touchWindowParams.x = animWindowParams.x + viewWidth / 4;
                }
                if (animWindowParams.x <= 0) {
                    Logger.Companion.info("PendantView", "updateViewsWindowParams animWindowParams.x<=0");
                    animWindowParams.x = 0;
                    touchWindowParams.x = 0;
                }
                dockingState = 34;
                touchWindowPoint.x = touchWindowParams.x;
                touchWindowPoint.y = touchWindowParams.y;
                touchWindowParams.x = touchWindowPoint.x + sxHostOffset[0];
                // Both branches reduce to y -= sxHostOffset[1], matching how the left dock applies
                // zyHostOffset[0].
                if (sxHostOffset[1] < 0) {
                    touchWindowParams.y = touchWindowPoint.y + Math.abs(sxHostOffset[1]);
                } else {
                    touchWindowParams.y = touchWindowPoint.y - Math.abs(sxHostOffset[1]);
                }
            } else {
                // An inactive pendant at the bottom is lifted by an eighth of its height and keeps
                // dockingState unchanged.
                animWindowParams.y -= viewHeight / 8;
                touchWindowParams.y -= touchViewHeight / 2;
            }
            if (spineAdapter != null) {
                spineAdapter.translate(0, -offsetY);
            }
            Logger.Companion.info("PendantView", "updateViewsWindowParams 贴底时 : " + touchWindowParams.x + "|" + touchWindowParams.y);
            return;
        }
        // 贴顶
        if (animWindowParams.y <= -topThreshold && dockingState != 31 && dockingState != 32) {
            animWindowParams.y = 0 - offsetY;
            touchWindowParams.y = 0;
            if (!isActivated || isUrgeGuide) {
                touchWindowParams.y = viewHeight / 8;
            }
            if (animX < 0) {
                animWindowParams.x = 0;
                touchWindowParams.x = viewWidth / 4;
                if (!isActivated || isUrgeGuide) {
                    touchWindowParams.x = touchViewWidth / 2;
                }
            }
            if (isActivated) {
                dockingState = 33;
                if (animWindowParams.x >= screenWidth - viewWidth) {
                    animWindowParams.x = screenWidth - viewWidth;
                    touchWindowParams.x = animWindowParams.x + viewWidth / 4;
                }
                touchWindowPoint.x = touchWindowParams.x;
                touchWindowPoint.y = touchWindowParams.y;
                touchWindowParams.x = touchWindowPoint.x + sxHostOffset[0];
                touchWindowParams.y = touchWindowPoint.y + sxHostOffset[1];
            }
            if (spineAdapter != null) {
                spineAdapter.translate(0, offsetY);
            }
            Logger.Companion.info("PendantView", "updateViewsWindowParams 贴顶时 : " + touchWindowParams.x + "|" + touchWindowParams.y);
            return;
        }
        // 贴左
        Logger.Companion.info("PendantView", "updateViewsWindowParams 贴左时 defLR: " + defLR);
        // Reached only when no earlier edge matched. The animation window must be at least defLR
        // off the left edge.
        if (animWindowParams.x <= -defLR && dockingState != 33 && dockingState != 34) {
            if (animWindowParams.y <= 0) {
                animWindowParams.y = 0;
                touchWindowParams.y = PendantWindowManager.Companion.touchY(animWindowParams, viewHeight);
                if (!isActivated || isUrgeGuide) {
                    touchWindowParams.y = animWindowParams.y + touchViewHeight / 2;
                }
            }
            animWindowParams.x = 0 - offsetX;
            if (spineAdapter != null) {
                spineAdapter.translate(offsetX, 0);
            }
            if (isActivated && !isUrgeGuide) {
                if (dockingState != 34 && dockingState != 33) {
                    touchWindowParams.x = 0;
                }
                dockingState = 31;
                touchWindowPoint.x = touchWindowParams.x;
                touchWindowPoint.y = touchWindowParams.y;
                if (zyHostOffset[0] < 0) {
                    touchWindowParams.x += Math.abs(zyHostOffset[0]);
                } else {
                    touchWindowParams.x -= Math.abs(zyHostOffset[0]);
                }
                touchWindowParams.y += zyHostOffset[1];
            } else {
                touchWindowParams.x = animWindowParams.x + touchViewWidth / 2;
            }
            Logger.Companion.info("PendantView", "updateViewsWindowParams 贴左时 : " + touchWindowParams.x + "|" + touchWindowParams.y);
        }
    }

    /**
     * Restores both layers from the stored position strings through the position manager. The
     * touch layer is then re-aligned to the animation layer if the two disagree while undocked.
     */
    public void updateWindowPositionOnLowPower() {
        try {
            String animXyd = pendantController.getPrefs().getWinXyd();
            Pos animPos = pendantController.getPositionManagerValue().getPosition(context, animXyd, viewWidth, viewHeight, screenWidth, screenHeight);
            dockingState = animPos.dockingState;
            animWindowParams.x = animPos.x;
            animWindowParams.y = animPos.y;
            if (spineAdapter != null) {
                spineAdapter.resetTranslate();
            }
            updateAnimLayerLayout();
            Logger.Companion.info("PendantView", "updateWindowPositionOnLowPower .x:" + animWindowParams.x + ",y:" + animWindowParams.y);
            String touchXyd = pendantController.getPrefs().getTopWinXy();
            Pos touchPos = pendantController.getPositionManagerValue().getPosition(context, touchXyd, touchViewWidth, touchViewHeight, screenWidth, screenHeight);
            touchWindowParams.x = touchPos.x;
            touchWindowParams.y = touchPos.y;
            correctDockPosition();
            touchWindowPoint.x = touchWindowParams.x;
            touchWindowPoint.y = touchWindowParams.y;
            updateTouchLayerLayout();
        } catch (Exception e) {
            Logger.Companion.error("PendantView", "updateWindowPositionOnLowPower : " + e);
        }
    }

    /**
     * After activation, restores the position saved before activation if it differs and no drag
     * happened in between, then snaps it. The saved values are always cleared.
     */
    public void checkActivationBeforeDockingState(boolean isActivated) {
        Logger.Companion.info("PendantView", "checkActivationBeforeDockingState: " + savedWindowX + "|" + savedWindowY);
        if (isActivated && isSavedPositionChanged()) {
            animWindowParams.x = savedWindowX;
            animWindowParams.y = savedWindowY;
            Logger.Companion.info("PendantView", "checkActivationBeforeDockingState: 恢复激活前的真正位置");
            hideSatelliteMenu(true, "checkActivationBeforeDockingState");
            updateViewsWindowParams();
            checkPositionAndSendEvent();
            refreshLayouts();
        }
        savedWindowX = 0;
        savedWindowY = 0;
    }

    public void postReattachContentView() {
        if (contentView != null) {
            // Runs on the content view's message queue, after any pending layout of it.
            contentView.post(this::reattachContentView);
        }
    }

    /**
     * 隐藏挂件
     * @param action 触发隐藏的动作
     */
    public void hidePendant(String action) {
        // Hides both layers, closes the menus and helper windows, then pauses the Spine and drops
        // its end callback so nothing fires while hidden.
        Logger.Companion.info("PendantView", "HIDE  sid="+action);
        setVisibility(View.GONE,action);
        if (bubbleMenu != null && bubbleMenu.isOpen()) {
            bubbleMenu.animateVisibility(true,isMoving);
        }
        hideSatelliteMenu(true, "hide sid="+action);
        hideDialogBubbleAnimated();
        hideUniversalDialog();
        removeFloatViews();
        if (spineAdapter != null) {
            Logger.Companion.debug("PendantView", "hide: pause anim");
            spineAdapter.pause();
            spineAdapter.setEndCallback(null);
        }
    }

    /**
     * 设置挂件可见性
     * @param visibility 可见性
     * @param extra 扩展参数
     */
    public void setVisibility(int visibility,String extra) {
        // Hiding always closes menus, but the IPC and script-check steps run only if the animation
        // layer exists. Showing needs both layers; otherwise both are hidden and an error is
        // tracked. An already visible pendant only reports pendant_show.
        if (visibility == View.GONE) {
            closeDialogMenus();
            if (touchLayer == null && animLayer == null) {
                return;
            }
            if (touchLayer != null) {
                touchLayer.setVisibility(View.GONE);
            } else {
                PendantUtil.trackError("setVisibility hide touch view is null " +extra);
            }
            if (animLayer != null) {
                animLayer.setVisibility(View.GONE);
                Logger.Companion.info("PendantView", "【setVisibility】 设置挂件【隐藏】了 sid="+extra);
            } else {
                PendantUtil.trackError("setVisibility hide anim view is null " +extra);
                return;
            }
            ContextUtil.getInitializer().getIpcClient().requestAsync(2, 9, "false");
            if (ProcessUtil.isMainProcess()) {
                PendantApi2.PROVIDER.get().checkScriptUpdate();
            } else {
                ContextUtil.getInitializer().getIpcClient().requestAsync(7, 1, "");
            }
        } else {
            if (animLayer == null || touchLayer == null) {
                Logger.Companion.error("PendantView", "setVisibility: show ERROR , touch or anim is null ??? 异常情况，隐藏全部视图");
                PendantUtil.trackError("setVisibility show sid="+extra+" touch:" + (touchLayer == null) + ", anim:" + (animLayer == null));
                if (animLayer != null) {
                    animLayer.setVisibility(View.GONE);
                }
                if (touchLayer != null) {
                    touchLayer.setVisibility(View.GONE);
                }
                return;
            }
            pendantController.sendSimpleViewEvent("pendant_show");
            if (animLayer.getVisibility() == View.VISIBLE && touchLayer.getVisibility() == View.VISIBLE) {
                Logger.Companion.info("PendantView", "setVisibility: show pendant, but it's already visible, sid="+extra);
                return;
            }
            animLayer.setVisibility(View.VISIBLE);
            touchLayer.setVisibility(View.VISIBLE);
            Logger.Companion.info("PendantView", "【setVisibility】 设置挂件【显示】了 sid="+extra);
            ContextUtil.getInitializer().getIpcClient().requestAsync(2, 9, "true");
        }
    }

    public void hideDialogBubbleAnimated() {
        if (promptDialogView != null && promptDialogView.isShowing()) {
            Logger.Companion.info("PendantView", "hideDialogBubbleAnimated");
            promptDialogView.animateVisibility(true,isMoving);
            promptDialogView = null;
            checkPositionAndSendEvent();
        }
    }

    public void setIniCatapult(IniCatapult iniCatapult) {
        this.iniCatapult = iniCatapult;
    }

    public void hideDialogBubbleNoAnim() {
        if (promptDialogView != null) {
            Logger.Companion.debug("PendantView", "hideDialogBubbleNoAnim");
            promptDialogView.dismiss(false);
            promptDialogView = null;
        } else {
            Logger.Companion.info("PendantView", "hideDialogBubbleNoAnim promptDialogView == null");
        }
    }

    public void showPendant(String packageName, String sid) {
        //横屏不显示 直接return
        if (isLandscapeMode()) {
            Logger.Companion.info("PendantView", "show: 横屏模式 不显示挂件， return");
            return;
        }
        // For one fixed package name the hidden layers are not re-added, and visibility is simply
        // set.
        boolean isShowLock = "com.heytap.pictorial".equals(packageName);
        int viewsVisibility = getViewsVisibility();
        Logger.Companion.info("PendantView", "SHOW  是否在锁屏上： " + isShowLock + ",挂件显示状态： : " + viewsVisibility);
        if (!isShowLock) {
            if (viewsVisibility == View.GONE) {
                try {
                    //重新添加视图
                    Logger.Companion.info("PendantView", "SHOW 重新添加视图  sid "+sid);
                    // Re-adds both windows while hidden. removeView throws for a layer that is not
                    // attached, and the catch then skips the remaining re-add steps.
                    windowManager.removeView(animLayer);
                    windowManager.removeView(touchLayer);
                    windowManager.addView(animLayer, animWindowParams);
                    windowManager.addView(touchLayer, touchWindowParams);
                    updateAnimLayerLayout();
                    updateTouchLayerLayout();
                } catch (Exception e) {
                    Logger.Companion.error("PendantView", "SHOW ", e);
                }
            }
        }
        setVisibility(View.VISIBLE, sid);
        if (spineAdapter != null) {
            Logger.Companion.debug("PendantView", "show: resume");
            spineAdapter.resume();
        }
        pendantController.sendEvent("anim_show");
    }

    public void dismissPropView() {
        if (propView != null) {
            propView.dismiss();
            propView = null;
        }
    }

    public void showBoxDialog(BoxBean boxBean,String action,BubbleActionListener listener) {
        // Each call replaces promptDialogView with a new dialog anchored to the animation layer.
        promptDialogView = new PromptDialogHelper(pendantController, listener).showPromptDialog(boxBean, dockingState, action, animLayer, dockOffsetX, dockOffsetY);
    }

    public void showPromptDialog(String msg, int duration, int img) {
        if (createViewCfg == null) {
            Logger.Companion.error("PendantView", "showPromptDialog iniPendant == null return");
            return;
        }
        promptDialogView = new PromptDialogHelper(pendantController).showOldDialogBubble(msg, duration, img, dockingState, animLayer, this, pendantController.getRoleId(), dockOffsetX, dockOffsetY);
    }

    /**
     * The field is cleared either way. The next showSatelliteMenu builds a new menu.
     */
    public void hideSatelliteMenu(boolean animated, String from) {
        if (satelliteMenu != null) {
            Logger.Companion.info("PendantView", "hideSatelliteMenu animated = " + animated + " ,from = " + from);
            if (animated) {
                satelliteMenu.closeMenu();
            } else {
                satelliteMenu.dismissMenu(false, isMoving);
            }
            satelliteMenu = null;
        }
    }

    public void hideTextBubbleView() {
        Logger.Companion.info("PendantView", "hideTextBubbleView 关闭汽泡框 mQiPaoMenu != null " + (bubbleMenu != null));
        if (bubbleMenu != null && bubbleMenu.isOpen()) {
            bubbleMenu.animateVisibility(true,isMoving);
        }
    }

    /**
     * Proceeds only when SpUtils.isNoDisturbState() returns true. An existing propView is reused,
     * so boxBean matters only when a new one is built.
     */
    public void showPropView(BoxBean boxBean) {
        if (boxBean == null) {
            Logger.Companion.error("PendantView", "showPropViewImg 气泡对象null，取消创建道具视图");
            return;
        }
        if (!SpUtils.isNoDisturbState()) {
            Logger.Companion.error("PendantView", "showPropViewImg 免打扰已打开，取消创建道具视图");
            return;
        }
        if (propView == null) {
            propView = new PropView(context, windowManager, touchViewWidth, touchViewHeight, barHeight, boxBean);
        }
        Logger.Companion.debug("PendantView", "showPropViewImg PendantState.isNotDisturb  touchWinParamsBefore x : " + touchWindowPoint.x + " | " + touchWindowPoint.y + "|hashCode : " + touchWindowPoint.hashCode());
        propView.show(touchWindowPoint, dockingState, getHalfScreenSide());
    }

    public void hideUniversalDialog() {
        if (universalDialog != null && universalDialog.isShowing2()) {
            universalDialog.closeBubble(true, false, -1, 0);
        }
    }

    /**
     * Builds the menu on first use. PendantSatelliteMenu gets this view and so can reach its
     * layers.
     */
    public void showSatelliteMenu(@Nullable ClickActionBean bean,
                                  String action,
                                  SatelliteMenuParam param
    ) {
        // 1. 懒初始化卫星菜单
        if (satelliteMenu == null) {
            satelliteMenu = new PendantSatelliteMenu(context, this);
        }

        satelliteMenu.show(bean, action, param);
    }

    /**
     * Message 1 resumes a paused flight and plays the rebound, or checks the position when none is
     * configured. Message 2 starts long-press aiming, and only if the finger is still within slop
     * of the press point.
     */
    class LongPressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //再开始回弹
                getCatapultController().resumeAnimation();
                if (iniCatapult != null && !TextUtils.isEmpty(iniCatapult.getCatapultIngRes())) {
                    playReboundAnim(iniCatapult.getCatapultIngRes());
                } else {
                    checkPositionAndSendEvent();
                }
            } else if (msg.what == 2) {
                if (!isWithinTouchSlop()) {
                    return;
                }
                if (windowManager == null || touchWindowParams == null || touchLayer == null) {
                    Logger.Companion.error("PendantView", "clickActionEvent 拖动时异常：" + windowManager + "," + touchWindowParams + "," + touchLayer);
                    return;
                }
                //长按时 将刻度盘的中心点于手指对其。
                touchWindowParams.x = (int) (downScreenX - touchViewWidth / 2);
                touchWindowParams.y = (int) (downScreenY - touchViewHeight / 2);
                Logger.Companion.debug("PendantView", "clickActionEvent 后, 长按: touchWindowParams x=" + touchWindowParams.x + ",y=" + touchWindowParams.y);
                // 判断手指在屏幕左边还是右边
                int touchViewCenterX = touchWindowParams.x + touchViewWidth / 2;
                if (touchViewCenterX < screenWidth / 2) { // 手指在屏幕左边
                    isFacingLeft = true;
                }
                int startX = animWindowParams.x + viewWidth / 2;
                int startY = animWindowParams.y + viewHeight / 2;
                Logger.Companion.debug("PendantView", "clickActionEvent 长按: startX: " + startX + " , startY : " + startY);
                longClickStartPos = new int[]{startX, startY};
                getCatapultController().setStartPos(longClickStartPos);
                showRotateIndicator(true);
                showHandleView(true);
                isLongClickMode = true;
                if (iniCatapult == null) {
                    Logger.Companion.error("PendantView", "handleMessage: 长按 弹射配置参数为null");
                    return;
                }
                if (!TextUtils.isEmpty(iniCatapult.getReadyRes())) {
                    setCurrentAnimation(iniCatapult.getReadyRes());
                } else {
                    Logger.Companion.info("PendantView", "handleMessage: 配置的弹射动画名字为空！");
                }
            }
        }
    }

    /**
     * Message 1 hides an open text bubble and message 2 dismisses the prop view. Errors are
     * logged, not thrown.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            try {
                int msgType = msg.what;
                switch (msgType) {
                    case 1:
                        if (bubbleMenu != null && bubbleMenu.isOpen()) {
                            bubbleMenu.animateVisibility(true,isMoving);
                        }
                        break;
                    case 2:
                        if (propView != null) {
                            dismissPropView();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.Companion.error("PendantView", "handleMessage: ", e);
            }
        }
    }

    /**
     * The chosen facing depends only on isMoveToLeft, since both vertical branches pick the same
     * values: 1 when moving left, 0 otherwise.
     */
    private void playReboundAnim(final String anim) {
        // 根据移动方向设置朝向
        if (getCatapultController().isMoveToUp()) {
            if (getCatapultController().isMoveToLeft()) {
                setCurrentAnimationAndFacing(1, anim);
            } else {
                setCurrentAnimationAndFacing(0, anim);
            }
        } else {
            if (getCatapultController().isMoveToLeft()) {
                setCurrentAnimationAndFacing(1, anim);
            } else {
                setCurrentAnimationAndFacing(0, anim);
            }
        }
    }

    private PendantLaunchAnimator getCatapultController() {
        if (catapultController == null) {
            catapultController = new PendantLaunchAnimator(this,pendantController);
        }
        return catapultController;
    }

    // 根据旋转角度设置弹射动画朝向
    private void playCatapultAnimByAngle(String anim) {
        // calcTouchAngle gives 0–359, so one branch always runs. A finger to the right (0–90 or
        // 270–360) gives facing 1, and a finger to the left gives facing 0.
        int angle = lastRotateAngle;
        if (angle >= 0 && angle < 90) {
            setCurrentAnimationAndFacing(1, anim);
        } else if (90 <= angle && angle < 180) {
            setCurrentAnimationAndFacing(0, anim);
        } else if (180 <= angle && angle < 270) {
            setCurrentAnimationAndFacing(0, anim);
        } else if (270 <= angle && angle < 360) {
            setCurrentAnimationAndFacing(1, anim);
        }
    }

    private void playReboundOnDock(int position) {
        // Without a rebound animation configured, it only checks the position.
        if (iniCatapult == null || TextUtils.isEmpty(iniCatapult.getReboundRes())) {
            checkPositionAndSendEvent();
        } else {
            playReboundAnim(iniCatapult.getReboundRes());
        }
    }

}
