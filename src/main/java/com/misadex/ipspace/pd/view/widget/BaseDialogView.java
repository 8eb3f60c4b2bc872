/*
 * Base for dialog views: subclasses supply the centre point, show and hide behaviour, items and
 * root layout, while this class holds a direction code and x/y offsets used to shift that centre.
 */
package com.misadex.ipspace.pd.view.widget;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.misadex.ipspace.pd.view.pojo.ItemBase;

import java.util.List;

import logging.Logger3;

public abstract class BaseDialogView {

    protected int offsetX;
    protected int offsetY;

    protected String tag;

    protected int direction;

    public abstract Point getViewCenter();

    // 按方向 31~34 将中心点沿 x 或 y 轴偏移
    public Point transformViewCenter(Point point) {
        // The point is changed in place and also returned. For example, direction 32 with offsetX
        // 20 turns (100, 50) into (80, 50), and any direction other than 31 to 34 leaves the point
        // unchanged.
        switch (direction) {
            case 31:
                point.x += offsetX;
                break;
            case 32:
                point.x -= offsetX;
                break;
            case 33:
                point.y += offsetY;
                break;
            case 34:
                point.y -= offsetY;
                break;
        }
        Logger3.INSTANCE.d("BaseDialogView", "transformViewCenter, point: " + point);
        return point;
    }

    public abstract boolean isShowing();

    public abstract void dismiss();

    public abstract List<ItemBase> getItems();

    public abstract void animateVisibility(boolean visibility, boolean animate);

    public abstract FrameLayout getRootLayout();

    public abstract void attachView(View dialogWindow);
}
