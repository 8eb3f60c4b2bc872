/*
 * Hands Android application lifecycle callbacks to the app through Tinker's application-like
 * delegate. When the base context is attached, it installs MultiDex, configures and installs
 * Tinker, initializes the startup and context helpers, and only then creates the DesktopApp. Later
 * lifecycle callbacks forward to that DesktopApp, so they rely on onBaseContextAttached having run
 * first.
 */
package com.misadex.ipspace;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.misadex.ipspace.tinker.TinkerDelegate;
import com.misadex.ipspace.tinker.TinkerSetup;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.wx.desktop.core.util.ContextUtil;

import startup.Bootstrap;
import startup.Registry;
import support.Services;

/**
 * Application Like
 */
@Keep
public class IpspaceAppLike extends DefaultApplicationLike {
    private static final String TAG = "IpspaceAppLike";

    /**
     * Passes Tinker's launch flags and timing values through unchanged to DefaultApplicationLike.
     */
    public IpspaceAppLike(Application application,
                          int tinkerFlags,
                          boolean tinkerLoadVerifyFlag,
                          long applyStartTimeMillis,
                          long applyTimeMillis,
                          Intent tinkerResultIntent) {
        super(application,
                tinkerFlags,
                tinkerLoadVerifyFlag,
                applyStartTimeMillis,
                applyTimeMillis,
                tinkerResultIntent);
    }

    /**
     * Assigned only in onBaseContextAttached; onCreate and onLowMemory dereference it without a
     * null check.
     */
    private DesktopApp desktopApp;

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Installed before the Tinker, startup and DesktopApp code below is touched, so their
        // classes can come from secondary dex files.
        MultiDex.install(base);

        Log.d(TAG, "onBaseContextAttached: app=" + getApplication());
        // Tinker 相关
        TinkerSetup.setApplicationLike(this);
        TinkerSetup.prepare();
        TinkerSetup.setEnabled(true);

        // Registers the delegate with Registry before TinkerSetup.install runs.
        Registry.register(new TinkerDelegate());
        TinkerSetup.install(this, getApplication());

        // Bootstrap and ContextUtil are initialized after Tinker has been installed.
        Bootstrap.init(getApplication());
        ContextUtil.setApplication(getApplication());
        desktopApp = new DesktopApp();
    }

    @Override
    public void onCreate() {
        Services.log.d(TAG, "onCreate: ");
        desktopApp.onCreate(getApplication());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        desktopApp.onLowMemory();
    }

}
