/*
 * Template for the app's activities. onCreate sets the layout from getLayoutId, skipping it when
 * that returns 0, and then calls initViews through initContent, so subclasses fill in their views
 * after setContentView. A subclass can swallow back presses by overriding interceptBack, and every
 * pause flushes the log.
 */
package com.wx.desktop.core.base.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import logging.Logger3;

public abstract class BaseActivity extends AbstractActivity {
    /**
     * Points at this activity from onCreate until onDestroy, after which it is null.
     */
    public Context activity;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected void initContent(Bundle savedInstanceState) {
        initViews(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initContent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断keyCode是否为返回键
        if (keyCode == KeyEvent.KEYCODE_BACK ? interceptBack() : false) {
            //此时不调用父类的方法用来拦截返回键，实现自定义拦截事件
            return true;
        }
        // Reached for every key other than back, and for back when interceptBack returns false.
        return super.onKeyDown(keyCode, event);
    }

    protected boolean interceptBack() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger3.INSTANCE.flush();
    }

}
