/*
 * Shows and hides a 147×147 overlay window centered on a touch ball whose position comes in as
 * window layout params and whose size is fixed at construction. setHandleVisible(true, params)
 * builds default window params, centers them on the ball, inflates the handle layout and adds it
 * to the window manager. updateHandleLayout re-centers it as the ball moves, and
 * setHandleVisible(false, …) or removeHandleView takes it down. The viewAdded flag and the
 * handleView reference together record whether a window is currently shown.
 */
package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.helper.PendantWindowManager;
import logging.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

public class DragHandleView {

    private WindowManager windowManager;
    private Context context;
    /**
     * Set only when the handle is shown; alignToTouch writes into it, so it must exist before that
     * call.
     */
    private WindowManager.LayoutParams handleParams;

    //方向球窗口实例
    private FrameLayout handleView;

    /** 方向球窗口添加标志,默认为false */
    AtomicBoolean viewAdded = new AtomicBoolean(false);

    private int touchWidth;
    private int touchHeight;

    /**
     * Handle window size in pixels; used only to center the handle, not applied to the layout
     * params here.
     */
    private int handleWidth = 147;
    private int handleHeight = 147;



    public DragHandleView(Context context, WindowManager windowmanager, int touchWidth, int touchHeight) {
        this.context = context;
        this.windowManager = windowmanager;
        this.touchWidth = touchWidth;
        this.touchHeight = touchHeight;
    }

    /**
     * Centers the handle on the ball. Example: params.x=100 and touchWidth=60 give cx=130, and
     * 147/2=73 in integer math, so x=57.
     */
    private void alignToTouch(WindowManager.LayoutParams params) {
        int cx = params.x + touchWidth / 2;
        int cy = params.y + touchHeight / 2;
        int newX = cx - handleWidth / 2;
        int newY = cy - handleHeight / 2;
        handleParams.x = newX;
        handleParams.y = newY;
    }

    public void removeHandleView() {
        Logger2.Companion.i("DragHandleView", " removeDirectionView ");
        if (windowManager == null || handleView == null) {
            return;
        }
        // getAndSet(false) calls removeView only if the window was added, and clears the flag in
        // the same step.
        if (viewAdded != null && viewAdded.getAndSet(false)) {
            windowManager.removeView(handleView);
        }
        // Cleared even if the window was never added, so the next show inflates a fresh view.
        handleView = null;
    }

    public void setHandleVisible(boolean show, WindowManager.LayoutParams params) {
        if (show) {
            Logger2.Companion.i("DragHandleView", "setVisibility VISIBLE");
            // A non-null view means a handle is already showing; call updateHandleLayout to move
            // it instead.
            if (handleView != null) {
                Logger2.Companion.e("DragHandleView", "setVisibility contentView != null return");
                return;
            }
            // 对齐触控球中心
            handleParams = PendantWindowManager.createDefaultWindowParams();
            alignToTouch(params);

            handleView = (FrameLayout)LayoutInflater.from(this.context).inflate(R.layout.layout_launch_drag_handle_view, null);
            handleView.setLayoutParams(handleParams);
            // A view inflated with a null root has no parent, so on first show the flag decides
            // whether to add the window.
            if(handleView.getParent() == null && viewAdded.getAndSet(true) == false) {
                windowManager.addView(handleView, handleParams);
            } else {
                windowManager.updateViewLayout(handleView, handleParams);
            }

        } else {
            Logger2.Companion.i("DragHandleView", "setDirImgVisibility directionViewWin  GONE");
            removeHandleView();
        }
    }

    public void updateHandleLayout(WindowManager.LayoutParams params) {
        // Does nothing while hidden, which also ensures handleParams has been created before
        // alignToTouch uses it.
        if (handleView != null) {
            alignToTouch(params);
            windowManager.updateViewLayout(handleView, handleParams);
        }
    }

}
