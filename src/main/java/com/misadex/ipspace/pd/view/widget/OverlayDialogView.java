package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.misadex.ipspace.pd.view.pojo.ItemBase;

import java.util.ArrayList;
import java.util.List;

import listener.BubbleMenuListener;
import logging.Logger3;

/**
 * What the pendant's bubble, prompt and universal dialogs share: a content view shown in its own
 * overlay window next to the pendant's animation window (the anchor), above it when there is room,
 * else below, shifted by the docking offsets (BaseDialogView.transformViewCenter); the menu
 * listener hears it open and close.
 */
public abstract class OverlayDialogView extends BaseDialogView {
    protected final Context context;
    protected final WindowManager windowManager;
    protected final FrameLayout rootLayout;
    protected final List<ItemBase> items = new ArrayList<>();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected View content;
    protected int contentWidth;
    protected int contentHeight;
    protected FloatingOverlayLayout anchor;
    protected BubbleMenuListener menuListener;
    protected int startAngle;
    protected int endAngle;
    protected int radius;
    private boolean showing;

    protected OverlayDialogView(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.rootLayout = new FrameLayout(context);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setSweepAngle(int sweepAngle) {
        this.endAngle = startAngle + sweepAngle;
    }

    /** The centre of the anchor window on the screen, shifted for the docking state. */
    @Override
    public Point getViewCenter() {
        Point point = new Point();
        if (anchor != null && anchor.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) anchor.getLayoutParams();
            int w = lp.width > 0 ? lp.width : anchor.getWidth();
            int h = lp.height > 0 ? lp.height : anchor.getHeight();
            point.set(lp.x + w / 2, lp.y + h / 2);
        }
        return transformViewCenter(point);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void dismiss() {
        dismiss(false);
    }

    /** Takes the window off the screen; the menu listener hears it close once. */
    public void dismiss(boolean animate) {
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacksAndMessages(null);
        rootLayout.removeAllViews();
        items.clear();
        try {
            windowManager.removeViewImmediate(rootLayout);
        } catch (RuntimeException e) {
            Logger3.INSTANCE.w("OverlayDialogView", "dismiss: " + e);
        }
        if (menuListener != null) {
            menuListener.onMenuClosed(this);
        }
    }

    @Override
    public List<ItemBase> getItems() {
        return items;
    }

    @Override
    public void animateVisibility(boolean visibility, boolean animate) {
        rootLayout.animate().cancel();
        if (visibility) {
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.setAlpha(animate ? 0f : 1f);
            if (animate) {
                rootLayout.animate().alpha(1f).setDuration(200).start();
            }
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public void attachView(View dialogWindow) {
        if (dialogWindow.getParent() == null) {
            rootLayout.addView(dialogWindow);
        }
    }

    /** Shows the content beside the anchor for the docking state (31~34), or moves it there. */
    protected void showContent(int dockingState) {
        direction = dockingState;
        Point center = getViewCenter();
        int distance = radius > 0 ? radius : contentHeight;
        int x = Math.max(0, center.x - contentWidth / 2);
        int y = center.y - distance - contentHeight / 2;
        if (y < 0) {
            y = center.y + distance - contentHeight / 2;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(contentWidth, contentHeight, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        if (content.getParent() != rootLayout) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            rootLayout.removeAllViews();
            if (showing) {
                handler.removeCallbacksAndMessages(null);
            }
            rootLayout.addView(content, new FrameLayout.LayoutParams(contentWidth, contentHeight));
            items.clear();
            items.add(new ItemBase(content, x, y));
        }
        if (showing) {
            windowManager.updateViewLayout(rootLayout, params);
            return;
        }
        windowManager.addView(rootLayout, params);
        showing = true;
        if (menuListener != null) {
            menuListener.onMenuOpened(this);
        }
    }
}
