/*
 * Shows a small image box as its own overlay window next to an anchor point, then removes it after
 * a set number of seconds. show inflates the layout and gets both image views. It then calls
 * computeLayoutParams, which picks the window position and the arrow background from the type and
 * direction. computeLayoutParams then calls updateBoxImage, which picks the left- or right-facing
 * image from box.picType. The view is added to the WindowManager with the attached flag as a
 * guard, both images get a bounce, and the Handler posts a delayed dismiss. dismiss drops that
 * pending callback, removes the window once and clears propView, so show can run again.
 */
package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.helper.PendantWindowManager;
import com.misadex.ipspace.pd.view.pojo.BoxBean;
import com.wx.desktop.common.util.ImageScaleUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger2;

public class PropView {
    /**
     * In seconds, because show multiplies it by 1000. It starts at 5, and show replaces it with
     * box.showTime when that is positive.
     */
    long showDuration = 5;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private FrameLayout propView;
    /**
     * width, height, margin and offset are plain pixel amounts that computeLayoutParams adds to or
     * subtracts from the anchor point. Changing them moves every placement case.
     */
    private int width = 154;
    private int height = 124;
    private int margin = 20;
    private int offset = 10;
    private BoxBean box;
    private ImageView boxBgImage;
    private ImageView boxImage;
    /**
     * Set by show and cleared by dismiss through getAndSet. addView and removeView each run at
     * most once per attach, even if dismiss is called twice.
     */
    AtomicBoolean attached = new AtomicBoolean(false);
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor, so the
     * instance must be built on a Looper thread. The auto-dismiss then runs on that same thread.
     */
    private Handler handler;
    private ImageScaleUtil effectHelper;

    /**
     * Only stores its collaborators. No view exists until show inflates one, so dismiss before
     * show returns at once.
     */
    public PropView(Context ctx, WindowManager winMgr, int screenWidth, int screenHeight, int size, BoxBean b) {
        this.context = ctx;
        this.windowManager = winMgr;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.box = b;
        this.handler = new Handler();
    }

    /**
     * 更新道具图片
     */
    private ImageView updateBoxImage(int daoJuResType) {
        // Runs only from computeLayoutParams, after show has set boxImage. It returns that same
        // reference, so the caller's reassignment leaves boxImage as it was.
        Logger2.Companion.i("PropView", "setImageRes daoJuResType : "+daoJuResType+"|getPicType: "+box.picType);

        // Each case picks one of a mirrored pair: daoJuResType 0 gives the _r image and any other
        // value the _l image. picType 1 and 3 share a pair. Any other picType leaves the image
        // that the inflated layout already has.
        switch (box.picType) {
            case 9:
                if (daoJuResType == 0) {
                    boxImage.setImageResource(R.mipmap.box_sx01_r);
                } else {
                    boxImage.setImageResource(R.mipmap.box_sx01_l);
                }
                break;
            case 13:
                if (daoJuResType == 0) {
                    boxImage.setImageResource(R.mipmap.box_gx01_r);
                } else {
                    boxImage.setImageResource(R.mipmap.box_gx01_l);
                }
                break;
            case 1:
            case 3:
                if (daoJuResType == 0) {
                    boxImage.setImageResource(R.mipmap.box_sh01_r);
                } else {
                    boxImage.setImageResource(R.mipmap.box_sh01_l);
                }
                break;
            case 2:
                if (daoJuResType == 0) {
                    boxImage.setImageResource(R.mipmap.box_dlx01_r);
                } else {
                    boxImage.setImageResource(R.mipmap.box_dlx01_l);
                }
                break;
            case 4:
                if (daoJuResType == 0) {
                    boxImage.setImageResource(R.mipmap.box_mx01_r);
                } else {
                    boxImage.setImageResource(R.mipmap.box_mx01_l);
                }
                break;
            case 5:
                if (daoJuResType == 0) {
                    boxImage.setImageResource(R.mipmap.box_hd01_r);
                } else {
                    boxImage.setImageResource(R.mipmap.box_hd01_l);
                }
                break;
            case 6:
                if (daoJuResType == 0) {
                    boxImage.setImageResource(R.mipmap.box_hd02_r);
                } else {
                    boxImage.setImageResource(R.mipmap.box_hd02_l);
                }
                break;
            default:
        }


        return boxImage;
    }


    /**
     * Rewrites only x and y of the given params, and sets both images as a side effect. boxImage
     * and boxBgImage must already be found, which show does before calling it.
     */
    private WindowManager.LayoutParams computeLayoutParams(Point fixLocation, WindowManager.LayoutParams layoutParams, int type, int arrowDirect) {

        int x = 0, y = 0;
        int bgImageRes = R.mipmap.box_gj_r01;//左边箭头 R.mipmap.box_gj_r01  右边箭头 R.mipmap.box_gj_l01 上 R.mipmap.box_gj_u01 下 R.mipmap.box_gj_d01
        // Every branch below sets bgImageRes, but daoJuResType stays 1 (the _l image) unless the
        // branch sets 0.
        int daoJuResType = 1;  //0 :sh01_r  1：sh01_l


        switch (type) {
            case 31:
                // topBoundary is 124/2 - 20 = 42. An anchor at y 30 puts the box at (x+77, y+10),
                // below the anchor. An anchor at y 200 puts it at (x+20, y-82), above and to the
                // right.
                int topBoundary = (height / 2) - margin;
                if (fixLocation.y < topBoundary) {
                    x = fixLocation.x + width / 2;
                    y = fixLocation.y + offset;
                } else {
                    x = fixLocation.x + margin;
                    y = fixLocation.y - height / 2 - margin;
                }
                bgImageRes = R.mipmap.box_gj_l01;
                break;

            case 32:
                int topBoundary1 = (height / 2) - margin;
                if (fixLocation.y < topBoundary1) {
                    // width*2/3 uses integer division: 308/3 = 102. Near the top the box sits at
                    // (x-102, y+10); otherwise at (x-57, y-82).
                    x = fixLocation.x - width * 2 / 3;
                    y = fixLocation.y + offset;
                } else {
                    x = fixLocation.x - width / 2 + margin;
                    y = fixLocation.y - height / 2 - margin;
                }
                bgImageRes = R.mipmap.box_gj_r01;
                daoJuResType = 0;
                break;


            case 33:
                // A nonzero arrowDirect puts the box to the right at (x+154, y+62) with the up
                // arrow. Zero puts it to the left at (x-194, y+62) with the down arrow. The
                // padding nudges the image away from the arrow side, and it starts fresh on each
                // show because each show inflates a new view.
                if (arrowDirect != 0) {
                    x = fixLocation.x + width;
                    y = fixLocation.y + height / 2;
                    bgImageRes = R.mipmap.box_gj_u01;
                    boxImage.setPadding(0, 3, 0, 0);
                } else {
                    boxImage.setPadding(0, 0, 0, 5);
                    x = fixLocation.x - width - margin * 2;
                    y = fixLocation.y + height / 2;
                    bgImageRes = R.mipmap.box_gj_d01;
                    daoJuResType = 0;
                }
                break;

            case 34:
                // Uses the same coordinates as case 33 but side-facing arrow backgrounds, and
                // leaves the padding alone.
                if (arrowDirect != 0) {
                    x = fixLocation.x + width;
                    y = fixLocation.y + height / 2;
                    bgImageRes = R.mipmap.box_gj_l01;
                } else {
                    x = fixLocation.x - width - margin * 2;
                    y = fixLocation.y + height / 2;
                    bgImageRes = R.mipmap.box_gj_r01;
                    daoJuResType = 0;
                }
                break;

            default:
                // When the anchor is within one box height (124) of the top, the box goes downward
                // with y just below the anchor (y + 10). Otherwise it sits 124 above the anchor.
                if (fixLocation.y - height <= 0) {
                    if (arrowDirect == 0) {
                        // Here x is fixLocation.x - 154 + 20 + 10 = x-124, so the box's right part
                        // lies over the anchor.
                        x = fixLocation.x - width + margin + offset;
                        y = fixLocation.y + offset;
                        bgImageRes = R.mipmap.box_gj_d01;
                        boxImage.setPadding(0, 0, 0, 5);
                        daoJuResType = 0;
                    } else {
                        x = fixLocation.x + width / 2;
                        y = fixLocation.y + offset;
                        bgImageRes = R.mipmap.box_gj_u01;
                        boxImage.setPadding(0, 2, 0, 0);
                    }
                } else {
                    if (arrowDirect == 0) {
                        // Above the anchor: arrowDirect 0 gives (x-77, y-124), and any other value
                        // gives (x+57, y-124).
                        x = fixLocation.x - width / 2;
                        y = fixLocation.y - height;
                        bgImageRes = R.mipmap.box_gj_r01;
                        daoJuResType = 0;
                    } else {
                        x = fixLocation.x + width / 2 - margin;
                        y = fixLocation.y - height;
                        bgImageRes = R.mipmap.box_gj_l01;
                    }
                }
                break;
        }

        // Set after the branch so that the arrow image and the facing of the image both match the
        // chosen side.
        boxBgImage.setImageResource(bgImageRes);
        boxImage = updateBoxImage(daoJuResType);

        layoutParams.x = x;
        layoutParams.y = y;
        Logger2.Companion.i("PropView", "updatePropViewWin  angleX :" + x+"| "+y);

        return layoutParams;
    }

    public void dismiss() {
        // Also the target of the delayed callback, so it must tolerate being called after a manual
        // dismiss. The null checks make the second call a no-op.
        if (propView == null || windowManager == null) {
            return;
        }
        Logger2.Companion.i("PropView", "removePropView");

        if (handler != null) {
            // Passing null removes every pending callback, including the auto-dismiss. The handler
            // is set to null, and show makes a new one.
            handler.removeCallbacksAndMessages(null);   //移除handler
            handler = null;
        }

        if (effectHelper != null) {
            effectHelper.stopAnimation();  //道具动画定时器
            effectHelper = null;
        }

        if (attached != null && attached.getAndSet(false)) {
            windowManager.removeView(propView);
        }
        // show refuses to run while propView is non-null, so this line is what lets the view be
        // shown again.
        propView = null;
    }


    public void show(Point fixPoint, int type, int arrowDirect) {
        Logger2.Companion.i("PropView", "showPropViewImg   windowManager != null: " + (windowManager != null));

        // Only one box per instance at a time. A second show while one is visible is ignored and
        // does not restart the timer.
        if (windowManager == null || fixPoint == null || propView != null) {
            return;
        }
        Logger2.Companion.i("PropView", "showPropViewImg  build prop_view_layout");

        propView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dao_ju_view, null);
        boxBgImage = propView.findViewById(R.id.doju_bg_img);
        boxImage = propView.findViewById(R.id.daoju_img);
        // createDefaultWindowParams supplies everything except the position, which
        // computeLayoutParams fills in.
        WindowManager.LayoutParams windowParams = PendantWindowManager.createDefaultWindowParams();
        WindowManager.LayoutParams layoutParams = computeLayoutParams(fixPoint, windowParams, type, arrowDirect);

        propView.setLayoutParams(layoutParams);
        // addView runs only on the first attach. updateViewLayout then re-applies the same params
        // to the now-attached view.
        if (propView != null && propView.getParent() == null &&
                !attached.getAndSet(true)) {
            windowManager.addView(propView, layoutParams);
        }
        windowManager.updateViewLayout(propView, layoutParams);
        new ImageScaleUtil().playBounceAnimation(boxBgImage);
        new ImageScaleUtil().playBounceAnimation(boxImage);

        // 根据道具显示时长，定时关闭
        if (box != null && box.showTime > 0) {
            showDuration = box.showTime;
        }
        // dismiss sets handler to null, so a show after an earlier dismiss needs a fresh one here.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, showDuration * 1000);

    }
}
