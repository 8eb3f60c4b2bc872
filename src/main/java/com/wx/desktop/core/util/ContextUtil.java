/*
 * Keeps the process's Application and AppContext in static fields, so any code can reach them
 * without a Context being passed in. getContext and getApp return the same values as
 * getApplication and getInitializer, and assertInit is the checked form of getInitializer.
 */
package com.wx.desktop.core.util;

import android.annotation.SuppressLint;
import android.app.Application;

import app.AppContext;

public class ContextUtil {
    public static AppContext initializer;
    @SuppressLint("StaticFieldLeak")
    public static Application application;

    public static AppContext getInitializer() {
        return initializer;
    }

    public static Application getApplication() {
        return application;
    }

    public static Application getContext() {
        return application;
    }

    public static AppContext getApp() {
        return initializer;
    }

    /**
     * The AppContext, or IllegalStateException when setInitializer has not run yet.
     */
    public static AppContext assertInit() {
        if (initializer == null) {
            throw new IllegalStateException("ContextUtil: AppContext not initialized");
        }
        return initializer;
    }

    public static void setInitializer(AppContext initializer) {
        // The field is assigned before initialize() runs, so code reached from initialize()
        // already sees this AppContext through the getters; a null argument is stored and then
        // throws NullPointerException.
        ContextUtil.initializer = initializer;
        initializer.initialize();
    }

    public static void setApplication(Application application) {
        ContextUtil.application = application;
    }
}
