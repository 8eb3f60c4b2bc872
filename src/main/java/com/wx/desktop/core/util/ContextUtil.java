package com.wx.desktop.core.util;

import android.annotation.SuppressLint;
import android.app.Application;

import component.AppContext;

/**
 * Process-wide holders for the application and its AppContext, kept in static fields.
 */
public class ContextUtil {
    private static AppContext initializer;
    @SuppressLint("StaticFieldLeak")
    public static Application application;

    public static AppContext getInitializer() {
        return initializer;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The field is assigned before initialize() runs, so code called from initialize() can already
     * read getInitializer(). A null argument throws.
     */
    public static void setInitializer(AppContext initializer) {
        ContextUtil.initializer = initializer;
        initializer.initialize();
    }

    public static void setApplication(Application application) {
        ContextUtil.application = application;
    }
}
