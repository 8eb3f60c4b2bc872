package com.misadex.ipspace.pd.view.pojo;

import android.view.View;

/**
 * One item of a pendant dialog or menu: its view, its place on the screen and its size (from the
 * view's layout params, 0 until they are set).
 */
public class ItemBase {
    public View view;
    public int x;
    public int y;
    public int width;
    public int height;

    public ItemBase(View view, int x, int y) {
        this.view = view;
        this.x = x;
        this.y = y;
        if (view.getLayoutParams() != null) {
            this.width = view.getLayoutParams().width;
            this.height = view.getLayoutParams().height;
        }
    }
}
