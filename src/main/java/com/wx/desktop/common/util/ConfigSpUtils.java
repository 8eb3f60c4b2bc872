/*
 * Static access to a preferences store named config, holding per-role resource versions and a user
 * info string. init must run before any getter or setter, since they all use configStore directly.
 */
package com.wx.desktop.common.util;

import android.content.Context;

import app.util.PrefsHelper;

import logging.Logger3;

public class ConfigSpUtils {

    private static PrefsHelper configStore;

    /**
     * Keys are per role: roleId 7 reads RES_VERSION1_7, and the result is 0 when unset.
     */
    public static int getResVersion1(int roleId) {
        return configStore.getInt("RES_VERSION1_" + roleId, 0);
    }

    public static int getResVersion2(int roleId) {
        return configStore.getInt("RES_VERSION2_" + roleId, 0);
    }

    public static PrefsHelper getConfigStore() {
        return configStore;
    }

    public static String getUserInfo() {
        return configStore.getString("USER_INFO", "");
    }

    public static void init(Context context) {
        try {
            if (configStore == null) {
                configStore = new PrefsHelper(context, "config");
            }
        } catch (Throwable e) {
            Logger3.Logger2.e("ConfigSpUtils", "init: ", e);
        }
    }

    public static void setUserInfo(String userInfo) {
        configStore.putString("USER_INFO", userInfo);
    }
}
