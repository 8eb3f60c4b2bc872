/*
 * Shows the pendant's floating prompt bubble and handles its button clicks. A bubble is built
 * either from a BoxBean (showPromptDialog) or from a plain message (showOldDialogBubble). Both
 * paths inflate a layout, size it to the text and wrap it in a SubActionButton frame. That frame
 * is then attached as a PromptDialogView to the overlay. Button images load off the main thread,
 * and new-style bubbles get an auto-close message on a main-looper Handler. The fields tipsDialog,
 * handler and subscription hold the live bubble, its timer and its latest image load, and
 * dismissTipsDialog and release clear them.
 */
package com.misadex.ipspace.pd.view.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.controller.PendantController;
import com.misadex.ipspace.pd.controller.appswitch.AppSwitchHandler;
import com.misadex.ipspace.pd.view.pojo.BoxBean;
import com.misadex.ipspace.pd.view.widget.BaseDialogView;
import com.misadex.ipspace.pd.view.widget.FloatingOverlayLayout;
import com.misadex.ipspace.pd.view.widget.PendantView;
import com.misadex.ipspace.pd.view.widget.PromptDialogView;
import com.misadex.ipspace.pd.view.widget.SubActionButton;
import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.common.track.Tracker;
import com.wx.desktop.common.util.GuideUtil;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.common.util.UserAppUtil;
import com.wx.desktop.core.httpapi.model.PingResponse;
import com.wx.desktop.core.util.ContextUtil;

import container.AppContainer;
import listener.BubbleActionListener;
import listener.BubbleMenuListener;
import logging.Logger2;
import app.pendant.PendantUtil;
import track.TrackResult;
import app.util.BitmapUtil;
import app.util.DisplayUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

/**
 * 挂件提示气泡
 */

public class PromptDialogHelper {

    /**
     * The bubble currently on screen. Each show method returns it, and an early bail-out returns
     * whatever is still stored, which may be an older bubble or null. It is set to null when the
     * bubble's menu closes or when dismissTipsDialog hides it.
     */
    PromptDialogView tipsDialog;
    private final Context context;

    private final PendantController controller;

    /**
     * Only the two-argument constructor creates this. With the one-argument constructor it stays
     * null, so no auto-close timer is ever scheduled and the null checks below skip it.
     */
    private Handler handler;

    /**
     * Holds only the Disposable of the most recent image load. Each setBtnBackground call replaces
     * it, so release and dismissTipsDialog dispose only that latest load.
     */
    private Disposable subscription;

    /**
     * Receives the showId and the show duration in milliseconds when a new-style bubble closes.
     */
    private BubbleActionListener closeListener;

    /**
     * Leaves handler and closeListener null.
     */
    public PromptDialogHelper(PendantController controller) {
        this.context = controller.appContext;
        this.controller = controller;
    }

    public PromptDialogHelper(PendantController controller, BubbleActionListener closeListener) {
        this.context = controller.appContext;
        this.controller = controller;
        this.closeListener = closeListener;
        // Bound to the main looper so dismissTipsDialog runs on the UI thread. The what value 0 is
        // the auto-close message from setShowTimer, and arg1 carries the showId, which is used
        // here only for logging.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Logger2.log.i("PromptDialog", "CloseHandler handleMessage 收到关闭 showId ： " + msg.arg1);
                    dismissTipsDialog();
                }
            }
        };
    }

    /**
     * 外部调用释放资源
     */
    public void release() {
        if (handler != null) {
            // Passing null removes every pending message and callback, including the auto-close
            // timer.
            handler.removeCallbacksAndMessages(null);
        }
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Returns the new bubble. If the text is empty, or the application or overlay is missing,
     * nothing is shown and the stored tipsDialog is returned unchanged.
     */
    public PromptDialogView showPromptDialog(BoxBean boxBean, int mode, String appName, FloatingOverlayLayout floatingLayout,int safeAreaLeft,int safeAreaBottomNav) {
        if (boxBean == null || TextUtils.isEmpty(boxBean.txt)) {
            Logger2.log.w("PromptDialog", "show   TextUtils.isEmpty(msg)");
            return tipsDialog;
        }
        Logger2.log.i("PromptDialog", "show - boxBean : " + boxBean);

        @SuppressLint("InflateParams")
        View inflate = View.inflate(context, R.layout.prompt_dailog_view, null);
        // setFrameHeight derives the bubble height from the message text. The same value is used
        // as the minimum height and, converted from dp, as the frame height h.
        int height = PendantUtil.setFrameHeight(inflate.findViewById(R.id.message), boxBean.txt, 88, 72, DisplayUtil.dpToPx(context, 32), DisplayUtil.dpToPx(context, 16)/*   margin*/);
        inflate.setMinimumHeight(height);
        // setBtnListener runs after setButtonText, so for box types 2 and 3 its visibility
        // settings override any button hiding done here.
        setButtonText(inflate, boxBean, appName);
        setCornerImage(inflate, boxBean, appName);
        setBtnListener(inflate, boxBean);
        int w = DisplayUtil.dpToPx(context, 136);
        int h = DisplayUtil.dpToPx(context, height);
        Logger2.log.i("PromptDialog", "show - w|h : " + w + h);
        // The builder wraps the inflated view in a FrameLayout sized w by h. Its layout params are
        // read back below as the bubble's content size.
        FrameLayout contentView = new SubActionButton.Builder(context, w, h).setView(inflate).build();
        // This check comes after inflation and image loading have already started, so a failed
        // show can still leave an image load pending in subscription.
        if (ContextUtil.getApplication() == null || floatingLayout==null) {
            Logger2.log.i("PromptDialog", "show ContextUtil.getContext() = null 创建失败");
            return tipsDialog;
        }
        // The action handed to show prefers the first button's DP and falls back to the second
        // button's when the first is empty.
        String btnDP = boxBean.btnFun1;
        if (TextUtils.isEmpty(boxBean.btnFun1)) {
            btnDP = boxBean.btnFun2;
        }
        // appName serves as the resource path here and also as the file prefix for the button and
        // corner images loaded above.
        tipsDialog = new PromptDialogView.Builder(ContextUtil.getApplication(), true).setContentView(contentView, contentView.getLayoutParams().width, contentView.getLayoutParams().height).setResourcePath(appName).setStartAngle(0).setEndAngle(360).setRadius(0)  // 出现角度
                .setSafeArea(safeAreaLeft,safeAreaBottomNav).setMenuListener(new BubbleMenuListener() {
                    @Override
                    public void onMenuOpened(BaseDialogView dialogView) {
                        Logger2.log.i("PromptDialog", "showPromptDialog TipsDialogView onMenuOpened");
                    }

                    @Override
                    public void onMenuClosed(BaseDialogView dialogView) {
                        // Clears the stored bubble and cancels the pending auto-close. It then
                        // reports the close, with showTime in seconds turned into milliseconds;
                        // for example, a showTime of 5 is reported as 5000L.
                        tipsDialog = null;
                        if (handler != null) {
                            handler.removeMessages(0);
                        }
                        Logger2.log.i("PromptDialog", "show  onMenuClosed");
                        if (closeListener != null) {
                            closeListener.onAction(boxBean.showId, boxBean.showTime * 1000L);
                        }
                    }
                }).attachTo(floatingLayout).build();
        tipsDialog.show(true, mode, boxBean.boxBg, boxBean.txt, btnDP);
        // The timer starts only once the bubble is shown, so the display time counts from this
        // point.
        setShowTimer(boxBean);
        tipsDialog.helper = this;
        return tipsDialog;
    }

    /**
     * 老版本的气泡
     * @param msg 文本
     * @param type 气泡类型 为1时使用另一种布局
     * @param actionType 气泡点击事件类型 0隐藏挂件或关闭桌宠菜单 1跳转桌宠页面  2设置壁纸
     * @param mode 气泡方向
     * @param coordinateLayout view
     * @param pendantView 挂件view
     * @param roleId 壁纸角色id
     */
    public PromptDialogView showOldDialogBubble(String msg, int type, int actionType, int mode, FloatingOverlayLayout coordinateLayout,
                                                PendantView pendantView, int roleId,int safeAreaLeft,int safeAreaBottomNav) {
        if (TextUtils.isEmpty(msg)) {
            Logger2.log.w("PromptDialog", "showOldDialogBubble msg empty.");
            return tipsDialog;
        }
        Logger2.log.i("PromptDialog", "showOldDialogBubble msg :" + msg + " ,dialogType: " + type + " ,actionType : " + actionType);
        // Keeps only the text before the first comma; for example, "Hello,world" becomes "Hello".
        if (msg.contains(",")) {
            msg = msg.substring(0, msg.indexOf(","));
            Logger2.log.i("PromptDialog", "showOldDialogBubble   substring msg :" + msg);
        }
        final int dialogLayout;
        // A type of 1 selects the alternative layout; every other value uses the default one.
        if (type == 1) {
            dialogLayout = R.layout.tips_dailog_view_other;
        } else {
            dialogLayout = R.layout.tips_dailog_view;
        }
        @SuppressLint("InflateParams")
        final View tipsDialogView = View.inflate(context, dialogLayout, null);
        int height = PendantUtil.setFrameHeight(tipsDialogView.findViewById(R.id.message), msg, 88, 72, DisplayUtil.dpToPx(context, 32), DisplayUtil.dpToPx(context, 16)/*   margin*/);
        tipsDialogView.setMinimumHeight(height);
        setOkButtonText(tipsDialogView, actionType);
        int w = DisplayUtil.dpToPx(context, 136);  // 按钮初始宽
        int h = DisplayUtil.dpToPx(context, height); // 按钮初始高
        Logger2.log.i("PromptDialog", "showOldDialogBubble   size :" + w + "x" + h);
        SubActionButton.Builder builder = new SubActionButton.Builder(context, w, h);
        // 设置完成、取消点击事件，添加到子菜单上
        tipsDialogView.findViewById(R.id.yes_ll).setOnClickListener(v -> onYesClick(actionType, pendantView, roleId));
        tipsDialogView.findViewById(R.id.cancel_ll).setOnClickListener(v -> onCancelClick());
        FrameLayout contentView = builder.setView(tipsDialogView).build();
        tipsDialog =
                new PromptDialogView.Builder(controller.appContext, true).setContentView(contentView, contentView.getLayoutParams().width, contentView.getLayoutParams().height).setStartAngle(0).setEndAngle(360).setRadius(0)  // 出现角度
                                .setMenuListener(new BubbleMenuListener() {
                                    @Override
                                    public void onMenuOpened(BaseDialogView dialogView) {
                                        Logger2.log.i("PromptDialog", " PromptDialogView showOldDialogBubble onMenuOpened");
                                    }

                                    @Override
                                    public void onMenuClosed(BaseDialogView dialogView) {
                                        // Only the stored reference is cleared here; no timer or
                                        // listener is involved on this path.
                                        tipsDialog = null;
                                        Logger2.log.i("PromptDialog", " PromptDialogView showOldDialogBubble onMenuClosed");
                                    }
                                }).setSafeArea(safeAreaLeft,safeAreaBottomNav).attachTo(coordinateLayout).build();
        tipsDialog.helper = this;
        // The old bubble is shown with no background and an empty DP string.
        tipsDialog.show(true, mode, null, msg, "");
        return tipsDialog;
    }

    /**
     * 老逻辑 点击完成
     */
    private void onYesClick(int actionType, PendantView pendantView, int roleId) {
        GuideUtil.recordUserAction();
        // actionType 0 hides the pendant when on the pictorial screen and otherwise just closes
        // its menus. Type 1 opens the pendant home page, and type 2 sets the wallpaper.
        if (actionType == 0) {
            if (AppSwitchHandler.isOnPictorial()) {
                long hideCodTime;
                PingResponse pingResponse = controller.manager.pingResponse;
                // The hide-until time is now plus hideLeHuaDay days; for example, 3 days gives now
                // + 259,200,000 ms. A value of -1 is stored as -1, and with no ping response a
                // 15-day span of 1,296,000,000 ms is used.
                if (pingResponse != null) {
                    int leHuaDay = pingResponse.hideLeHuaDay;
                    if (leHuaDay != -1) {
                        // The 24L literal makes the product long, so large day counts do not
                        // overflow int.
                        hideCodTime = System.currentTimeMillis() + (leHuaDay * 24L * 60 * 60 * 1000);
                        Logger2.log.i("PromptDialog", "showOldDialogBubble yes onClick days : " + leHuaDay);
                    } else {
                        hideCodTime = -1L;
                        Logger2.log.i("PromptDialog", "showOldDialogBubble yes onClick hideCodTime -1 ");
                    }
                } else {
                    hideCodTime = (System.currentTimeMillis() + (15 * 24 * 60 * 60 * 1000L));
                    Logger2.log.i("PromptDialog", "showOldDialogBubble yes onClick hideCodTime 15 days");
                }
                // Preferences are updated before the broadcast and before the view is hidden, so
                // anything reacting to the broadcast sees the disabled state.
                SpUtils.setPendantEnabled(false);
                SpUtils.setHideLeHuaCodTime(hideCodTime);
                controller.sendPendantStateBroadcastForOplusSystem(false);
                pendantView.setVisibility(View.GONE, "点击了挂件隐藏菜单");
            } else {
                pendantView.closeDialogMenus();
            }
        } else if (actionType == 1) {
            controller.sendEvent("clear_activity_hint_event");
            PendantUtil.gotoPendantHome(pendantView.pendantController, context, pendantView.spineViewManager, 0);
        } else if (actionType == 2) {
            IWallpaperApi wallpaperApi = IWallpaperApi.Companion.get();
            // A role id of zero or below is only logged, and setWallpaper is still called with it.
            if (roleId <= 0) {
                Logger2.log.e("PromptDialog", "showOldDialogBubble: setWallpaper roleId = 0");
            }
            wallpaperApi.setWallpaper(context, roleId, true, 9);
        }
        // Reached for every actionType, including values outside 0 to 2, so the bubble always
        // closes after a click.
        dismissTipsDialog();
    }

    // 老逻辑 点击取消
    private void onCancelClick() {
        GuideUtil.recordUserAction();
        // Cancel also clears the activity hint before closing the bubble.
        controller.sendEvent("clear_activity_hint_event");
        dismissTipsDialog();
    }

    /**
     * A missing file returns without a change. Otherwise the bitmap is decoded on the io scheduler
     * and applied on the main thread. A TextView gets it as its background, and an ImageView is
     * made visible and shows it; other view types are left unchanged.
     */
    private void setBtnBackground(String fullPath, View btnTxt) {
        File imgFile = new File(fullPath);
        Logger2.log.i("PromptDialog", "setBtnBg filePath " + fullPath + " ,exists : " + imgFile.exists());
        if (!imgFile.exists()) {
            return;
        }
        // 异步把背景图片解析成bitmap 添加到按钮背景
        BitmapUtil.loadBitmapAsync(fullPath).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Bitmap>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

                // Overwrites any earlier Disposable, so only the latest load can be cancelled.
                subscription = d;
            }

            @Override
            public void onSuccess(@NonNull Bitmap bitmap) {
                Logger2.log.i("PromptDialog", "getBitmapByFromFile onSuccess 设置背景图片");
                if (bitmap != null) {
                    if (btnTxt instanceof TextView) {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        btnTxt.setBackground(drawable);
                    } else if (btnTxt instanceof ImageView) {
                        ImageView imageView = (ImageView) btnTxt;
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }

                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Logger2.log.e("PromptDialog", "getBitmapByFromFile 设置背景图片 Error: ", e);
            }


        });
    }

    /**
     * 设置完成、取消点击事件，添加到子菜单上
     */
    private void setBtnListener(View layout, final BoxBean boxBean) {
        // boxType 3 shows both buttons and boxType 2 shows only the first. Any other type returns
        // before listeners are attached, so its buttons have no click handling.
        Logger2.log.i("PromptDialog", "setBtnListener boxType : " + boxBean.boxType);
        LinearLayout firstBtn = layout.findViewById(R.id.btn_1);
        LinearLayout secondBtn = layout.findViewById(R.id.btn_2);
        switch (boxBean.boxType) {
            case 3:  // 双按钮
                firstBtn.setVisibility(View.VISIBLE);
                secondBtn.setVisibility(View.VISIBLE);
                break;
            case 2: // 单按钮
                firstBtn.setVisibility(View.VISIBLE);
                secondBtn.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        // Both listeners are attached even for type 2, but a GONE second button receives no
        // clicks.
        firstBtn.setOnClickListener(v -> onButton1Click(boxBean, v));
        secondBtn.setOnClickListener(v -> onButton2Click(boxBean, v));
    }

    /**
     * 设置第二按钮text
     */
    private void setOkButtonText(View view, int type) {
        if (view != null) {
            TextView cancelTv = view.findViewById(R.id.cancel_tv);
            TextView okTv = view.findViewById(R.id.ok_tv);
            // The OK text changes only when the type equals MODE_SECOND; otherwise the layout's
            // own text stays.
            if (type == PendantView.MODE_SECOND) {
                Resources resources = ContextUtil.getApplication().getResources();
                okTv.setText(resources.getString(R.string.open_btn));
            }
        }
    }

    /**
     * 设置按钮文字内容
     */
    private void setButtonText(View layout, BoxBean boxBean, String btnPath) {
        // Image paths are built by plain concatenation, prefix + name + ".png". For example,
        // "dir/" with "ok" gives "dir/ok.png", so the prefix needs its own trailing separator.
        if (layout != null) {
            String btn_1_tv = boxBean.btnTxt1;
            Logger2.log.i("PromptDialog", "setButTxt btn_1_tv " + btn_1_tv);
            if (!TextUtils.isEmpty(btn_1_tv)) {
                TextView dialogBtn = layout.findViewById(R.id.btn_1_tv);
                setTruncatedText(dialogBtn, btn_1_tv);
                setBtnBackground(btnPath + boxBean.btnImg1 + ".png", dialogBtn);
            } else {
                layout.findViewById(R.id.btn_1).setVisibility(View.GONE);
            }

            TextView btnTxt2 = layout.findViewById(R.id.btn_2_tv);
            // For type 2 only the second text view is hidden, while setBtnListener hides its
            // container. For type 3 the text is filled, or the container is hidden when empty.
            // Other types leave it as laid out.
            if (boxBean.boxType == 2) {
                btnTxt2.setVisibility(View.GONE);
            } else if (boxBean.boxType == 3) {
                String btn_2_tv = boxBean.btnTxt2;
                Logger2.log.i("PromptDialog", "setButTxt btn_2_tv " + btn_2_tv);
                if (!TextUtils.isEmpty(btn_2_tv)) {
                    setTruncatedText(btnTxt2, btn_2_tv);
                    setBtnBackground(btnPath + boxBean.btnImg2 + ".png", btnTxt2);
                } else {
                    layout.findViewById(R.id.btn_2).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置角标
     */
    private void setCornerImage(View layout, BoxBean boxBean, String filePath) {
        String cornerImg = boxBean.cornerImg;
        // With no corner image name the corner view is left as laid out. Otherwise it becomes
        // visible only if the image file exists and decodes.
        if (!TextUtils.isEmpty(cornerImg)) {
            Logger2.log.i("PromptDialog", "setCornerImg 设置角标 : " + cornerImg);
            String cornerImgPath = filePath + cornerImg + ".png";
            ImageView cornerTips = layout.findViewById(R.id.corner_iv);
            setBtnBackground(cornerImgPath, cornerTips);
        }
    }

    /**
     * 设置多少时间后，关闭气泡
     */
    private void setShowTimer(BoxBean boxBean) {
        // Skipped when the helper was built without a handler. The message uses what 0 so the
        // handler's close branch picks it up, and showTime seconds become the delay; for example,
        // 8 gives 8000 ms.
        if (handler != null && boxBean != null) {
            // 倒计时关闭
            long showTime = boxBean.showTime * 1000;
            Logger2.log.i("PromptDialog", "setShowTimer 设置显示时长后关闭： " + showTime);
            Message message = new Message();
            message.what = 0;
            message.arg1 = boxBean.showId;
            handler.sendMessageDelayed(message, showTime);
        }
    }

    /**
     * 最多放4个字符
     */
    private void setTruncatedText(TextView textView, String originalText) {
        // Keeps at most four characters. Text counts as HTML only if it contains both "<" and
        // "</". For example, "<b>Go now</b>" is parsed to "Go now" and shown as "Go n", and
        // because toString is used, the bold span is lost. Plain "Hi" is shown unchanged.
        if (TextUtils.isEmpty(originalText)) return;
        // 检查是否包含 HTML 标签
        if (originalText.contains("<") && originalText.contains("</")) {
            // 具有 HTML 标签，使用 fromHtml 解析
            textView.setText(Html.fromHtml(originalText));
            // 截取前4 个字符
            String text = textView.getText().toString();
            if (text.length() >= 4) {
                textView.setText(text.substring(0, 4));
            }
        } else {
            // 没有 HTML 标签，直接截取
            String truncated = originalText;
            if (truncated.length() >= 4) {
                truncated = truncated.substring(0, 4);
            }
            textView.setText(truncated);
        }
    }

    private void dismissTipsDialog() {
        // Only a bubble that is still showing is hidden. The pending auto-close and other handler
        // messages are dropped first so they cannot fire again.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            Logger2.log.i("PromptDialog", " closeTipsDialogView");
            boolean isAnimate = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            tipsDialog.animateVisibility(isAnimate, false);
            tipsDialog = null;
        }
        // The latest image load is disposed even when no bubble was showing.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * 第一个按钮的点击事件
     */
    private void onButton1Click(BoxBean boxBean, View view) {
        // The first button pairs btnFun1 with functionOneType, and the second pairs btnFun2 with
        // functionTwoType.
        handleButtonClick(boxBean, boxBean.btnFun1, boxBean.functionOneType);
    }

    /**
     * 第 2个按钮的点击事件
     */

    private void onButton2Click(BoxBean boxBean, View view) {
        handleButtonClick(boxBean, boxBean.btnFun2, boxBean.functionTwoType);
    }

    /**
     * @param boxBean        气泡内容
     * @param dpAction       按钮DP，纯数字时交给JS处理，否则按DP跳转
     * @param functionTypeStr 功能类型：setWallpaper 设置壁纸，setSilentDownload 静默下载
     */

    @SuppressLint("CheckResult")
    private void handleButtonClick(BoxBean boxBean, String dpAction, String functionTypeStr) {
        // The DP action and the function are independent and each is optional. Because
        // applyFunction runs second, its setResult replaces any result handleDpAction set. The
        // outcome is then tracked and the bubble dismissed in every case.
        Logger2.log.i("PromptDialog", "handleButtonClick 按钮DP: " + dpAction + " ,功能类型：" + functionTypeStr);
        GuideUtil.recordUserAction();
        TrackResult trackResult = new TrackResult();
        if (!TextUtils.isEmpty(dpAction)) {
            handleDpAction(boxBean, dpAction, trackResult);
        }
        if (!TextUtils.isEmpty(functionTypeStr)) {
            applyFunction(functionTypeStr, trackResult);
        }
        trackButtonClick(boxBean, trackResult.getResult(), trackResult.getFailed());
        dismissTipsDialog();
    }

    private void handleDpAction(BoxBean boxBean, String dpAction, TrackResult trackResult) {
        if (TextUtils.isEmpty(dpAction)) return;
        // 点击通知，通知JS关闭气泡
        controller.sendEventToJs("prompt_click_close_bubble", boxBean.popId);
        // A digits-only DP is parsed as a goods id and forwarded with the config type; for
        // example, "123" sends [123, fromConfigType]. This branch sets no track result.
        if (TextUtils.isDigitsOnly(dpAction)) {
            // 纯数字交给JS处理
            int goodsId = Integer.parseInt(dpAction);
            controller.sendEventToJs("prompt_dp_function", new int[]{goodsId, boxBean.fromConfigType});
        } else {
            // A non-numeric DP is launched as an app link only when the network is available.
            // Otherwise the result is 3 with a failure reason, and nothing is launched.
            if (ContextUtil.getInitializer().getNetworkMonitor().isNetworkUnavailable()) {
                trackResult.setResult(3);
                trackResult.setFailed("网络不可用");
                return;
            }
            PendantUtil.launchAppFromDp(context, dpAction);
            trackResult.setResult(2);
        }
    }

    private void applyFunction(@Nullable String functionTypeStr, TrackResult trackResult) {
        if (TextUtils.isEmpty(functionTypeStr)) return;
        // setWallpaper starts at result 0 and drops to 1 for a role id of zero or below, or for an
        // exception. setSilentDownload switches silent download on and sets no result. Any other
        // type does nothing.
        switch (functionTypeStr) {
            case "setWallpaper":
                trackResult.setResult(0); // 成功
                int roleId = SpUtils.getRoleId();
                if (roleId <= 0) {
                    trackResult.setResult(1);
                    trackResult.setFailed("角色ID无效，roleId = " + roleId);
                    break;
                }
                try {
                    IWallpaperApi.get().setWallpaperEx(context, roleId, true, 9);
                } catch (Exception e) {
                    Logger2.log.e("PromptDialog", "setWallpaperEx error : " + e.getMessage());
                    Logger2.errorReporter.report("setWallpaperEx error : " + e.getMessage(), null);
                    trackResult.setResult(1); // 壁纸模块异常
                    if (e.getMessage() != null) {
                        trackResult.setFailed(e.getMessage());
                    } else {
                        trackResult.setFailed("设置壁纸失败，未知错误");
                    }
                }
                break;
            case "setSilentDownload":
                AppContainer.get().commonResManager().setSilentDownloadOpen(true);
                break;
        }
    }

    /**
     * The button text field joins both labels with ";" when both exist, for example "A;B". With
     * only one label it is that label, and with neither it is "". The popId field reports showId,
     * playId reports planId, and roleId is read from UserAppUtil rather than SpUtils.
     */
    private void trackButtonClick(BoxBean boxBean, int isSuccess, String failed) {
        Tracker tracker = Tracker.INSTANCE;
        Map<String, Object> params = tracker.clickParams("empty");
        String popTxt = boxBean.txt;
        String popBtnTxt1 = boxBean.btnTxt1;
        String popBtnTxt2 = boxBean.btnTxt2;
        String playId = String.valueOf(boxBean.planId);
        String chain = boxBean.playChain;
        String popBtnTxt = "";
        if (!TextUtils.isEmpty(popBtnTxt1) && !TextUtils.isEmpty(popBtnTxt2)) {
            popBtnTxt = popBtnTxt1 + ";";
        } else {
            popBtnTxt = TextUtils.isEmpty(popBtnTxt1) ? "" : popBtnTxt1;
        }
        popBtnTxt += TextUtils.isEmpty(popBtnTxt2) ? "" : popBtnTxt2;
        params.put("roleId", UserAppUtil.getRoleId());
        params.put("text", popTxt);
        params.put("popType", boxBean.boxType);
        params.put("popId", boxBean.showId);
        params.put("btnText", popBtnTxt);
        params.put("playId", playId);
        params.put("playChain", chain);
        params.put("result", isSuccess);
        params.put("failed", failed);
        tracker.trackEvent("gua", "interactApp", "pendant_pop_btn", params);
    }
}
