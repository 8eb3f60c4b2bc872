/*
 * Shows an arrow image in its own window, centred on a reference view, and takes it down again.
 * setAngleViewVisible(true, params) inflates the layout, positions it from the reference window's
 * x/y and adds it to the WindowManager; setAngleViewVisible(false, ...) or removeAngleView removes
 * it. The attached flag guards addView and removeView so that each added window is removed at most
 * once.
 */
package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.helper.PendantWindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger3;

public class ArrowView {

    private static final String TAG = "ArrowView";

    private Context context;
    private WindowManager windowManager;
    private FrameLayout angleLayout;
    private ImageView angleImage;
    private int viewWidth;    //参考view的宽高
    private int viewHeight;
    private int angleWidth = 411;
    private int angleHeight = 411;
    /**
     * Set when the window is added and cleared on removal; getAndSet makes each change happen only
     * once.
     */
    AtomicBoolean attached = new AtomicBoolean(false);

    public ArrowView(Context context, WindowManager windowManager, int viewWidth, int viewHeight) {
        this.context = context;
        this.windowManager = windowManager;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    // 让箭头图与参考view的中心对齐
    private WindowManager.LayoutParams computeWindowParams(WindowManager.LayoutParams referParam, WindowManager.LayoutParams angleImgParams) {
        // Example: referParam.x = 100 and viewWidth = 200 give a centre x of 200, so the arrow's x
        // is 200 - 411 / 2 = 200 - 205 = -5; integer division drops the half pixel.
        int referImgCenterX = referParam.x + viewWidth / 2;
        int referImgCenterY = referParam.y + viewHeight / 2;

        int anglePicX = referImgCenterX - angleWidth / 2;
        int anglePicY = referImgCenterY - angleHeight / 2;
        angleImgParams.x = anglePicX;
        angleImgParams.y = anglePicY;
        return angleImgParams;
    }

    //对外方法
    public ImageView getAngleImage() {
        return angleImage;
    }


    public void removeAngleView() {
        Logger3.INSTANCE.i(TAG, "removeAngleView");
        if (windowManager != null && angleLayout != null) {
            if (attached != null && attached.getAndSet(false)) {
                windowManager.removeView(angleLayout);
            }
            // angleLayout is cleared even if it was never attached, so the next visible call
            // inflates a new one; angleImage still points to the old view.
            angleLayout = null;
        }
    }

    //设置angle view是否显示，且进行window相关操作
    public void setAngleViewVisible(boolean visible, WindowManager.LayoutParams referParam) {
        if (visible) {
            Logger3.INSTANCE.i(TAG, "setAngleViewImg  build VISIBLE ");
            // While a layout exists, a second show call is ignored and the arrow keeps its old
            // position; hide it first to reposition it.
            if (angleLayout != null) {
                Logger3.INSTANCE.e(TAG, "setAngleViewImg angle_img_layout != null return");
                return;
            }
            WindowManager.LayoutParams angleImgParams = PendantWindowManager.createDefaultWindowParams();
            angleImgParams = computeWindowParams(referParam, angleImgParams);
            LayoutInflater inflater = LayoutInflater.from(context);
            angleLayout = (FrameLayout) inflater.inflate(R.layout.layout_launch_anim_arrow_view, null);
            angleLayout.setLayoutParams(angleImgParams);
            angleImage = angleLayout.findViewById(R.id.angle_img);
            // A freshly inflated view has no parent, so this branch adds it and sets attached;
            // otherwise the existing window is updated in place.
            if (angleLayout.getParent() == null && !attached.getAndSet(true) ) {
                windowManager.addView(angleLayout, angleImgParams);
            } else {
                windowManager.updateViewLayout(angleLayout, angleImgParams);
            }
        } else {
            Logger3.INSTANCE.i(TAG, "setAngleViewImg  build GONE ");
            removeAngleView();
        }
    }
}
