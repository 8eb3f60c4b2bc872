/*
 * Shows a guide overlay window next to the touch ball window, sized from a base of 210 scaled to
 * the screen height. showGuideView computes the position from the ball's layout params, inflates
 * the guide layout and adds it once, while guideAdded and the guideView reference track whether it
 * is showing. removeGuideView removes the window and clears the reference, so a later show builds
 * a new view. Failures from the window manager are logged rather than thrown.
 */
package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.helper.PendantWindowManager;
import com.misadex.ipspace.pd.view.helper.ScaleUtil;
import logging.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

public class GuideView {
    private FrameLayout guideView;
    /** 用户引导窗口参数 */
    private int guideSize = 210;

    /** 用户引导窗口添加标志,默认为false */
    AtomicBoolean guideAdded = new AtomicBoolean(false);

    private Context context;
    private WindowManager windowManager;

    private int touchWidth;
    private int touchHeight;

    public GuideView(Context context, WindowManager windowmanager, int touchWidth, int touchHeight) {
        this.context = context;
        this.windowManager = windowmanager;

        this.touchWidth = touchWidth;
        this.touchHeight = touchHeight;
    }

    /**移除配置显示视图*/
    public void removeGuideView() {
        Logger2.Companion.i("GuideView", "removeGuideView");
        if (windowManager == null || guideView == null) {
            return;
        }
        // The flag makes removal happen at most once, and any exception from removeView is logged
        // so the reference is still cleared.
        if (guideAdded.getAndSet(false)) {
            try {
                windowManager.removeView(guideView);
            } catch (Exception e) {
                Logger2.Companion.e("GuideView", "removeGuideView: ", e);
            }
        }
        guideView = null;
    }

    /**构建配置显示视图*/
    public void showGuideView(WindowManager.LayoutParams params) {
        try {
            if (windowManager == null) {
                Logger2.Companion.w("GuideView", "showGuideView windowManager null");
                return;
            }
            Logger2.Companion.i("GuideView", "   buildGuideMenu ");
            // Only one guide at a time; a second call is ignored until removeGuideView runs.
            if (guideView != null) {
                Logger2.Companion.e("GuideView", "   buildGuideMenu guideViewWin != null return ");
                return;
            }

            int guideSize = ScaleUtil.scaleHeight(context, this.guideSize);
            int cx = params.x + touchWidth / 2;
            int cy = params.y + touchHeight / 2;
            int newX = cx - guideSize / 2;
            int newY = cy - guideSize / 2;
            int xoffset = Math.abs(params.x - newX);
            int yoffset = Math.abs(params.y - newY);

            WindowManager.LayoutParams mConfigLayoutParams = PendantWindowManager.createDefaultWindowParams();

            mConfigLayoutParams.x = newX;
            // When the guide is taller than the ball, this brings y back to the ball's top.
            // Example: params.y=500, touchHeight=80, scaled size 210 give cy=540, newY=435,
            // yoffset=65, so y=500.
            mConfigLayoutParams.y = newY + yoffset; //Guide按触控球中心显示，加上纵向偏移值
            guideView = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.guide_view, null);
            guideView.setLayoutParams(mConfigLayoutParams);
            boolean ret = guideAdded.getAndSet(true);
            if (ret == false) {
                try {
                    windowManager.addView(guideView, mConfigLayoutParams);
                } catch (Throwable e) {
                    Logger2.Companion.e("GuideView", "showGuideView: ", e);
                    // Resetting both the flag and the reference lets a later call try adding the
                    // window again.
                    guideAdded.set(false);
                    guideView = null;
                    return;
                }

            }
            windowManager.updateViewLayout(guideView, mConfigLayoutParams);
        } catch (SecurityException e) {
            Logger2.Companion.e("GuideView", "showGuideView: ", e);
        }
    }
}
