/*
 * Reads device identity values: the market model name and ROM version come from system properties
 * whose keys change above API level 30, and the IMEI is fetched once through reflective
 * TelephonyManager calls and then served from a static cache. getImei tries getImei first and
 * getDeviceId second, and stores an empty string when neither yields a value.
 */
package com.wx.desktop.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import app.util.SystemPropertyUtil;
import logging.Logger2;

public class DeviceNameUtil {
    /**
     * Null means not looked up yet; after the first getImei call it holds a value or an empty
     * string, so the lookup is never retried.
     */
    private static String cachedImei;

    /**
     * Above API 30 the vendor-prefixed key is read, otherwise the older key; a missing property
     * gives an empty string.
     */
    public static String getMarketName() {
        // 机型型号名
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? SystemPropertyUtil.getSystemProperty("ro.vendor.oplus.market.name", "") : SystemPropertyUtil.getSystemProperty("ro.oppo.market.name", "");
    }

    public static String getRomVersion() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? SystemPropertyUtil.getSystemProperty("ro.build.version.oplusrom", "") : SystemPropertyUtil.getSystemProperty("ro.build.version.opporom", "");
    }

    private static String getDeviceIdByReflect(TelephonyManager manager) {
        String deviceId = null;
        try {
            // The method is found on the runtime class by name, so any public getDeviceId there or
            // on a supertype works; any failure, including one thrown inside the call, is logged
            // and yields null.
            Class<?> clazz = Class.forName(manager.getClass().getName());
            Method method = clazz.getMethod("getDeviceId");
            Object rst = method.invoke(manager);
            if (rst != null) {
                deviceId = rst.toString();
            }
        } catch (Throwable t) {
            Logger2.INSTANCE.w("PhoneNameUtil", "getDeviceIdByReflect: " + t.getMessage());
        }
        return deviceId;
    }

    private static String getImeiByReflect(TelephonyManager manager) {
        String imei = null;
        try {
            Class<?> clazz = Class.forName(manager.getClass().getName());
            Method method = clazz.getMethod("getImei");
            Object rst = method.invoke(manager);
            if (rst != null) {
                imei = rst.toString();
            }
        } catch (Throwable t) {
            Logger2.INSTANCE.w("PhoneNameUtil", "getIMEI: " + t.getMessage());
        }
        return imei;
    }

    public static String getImei(Context context) {
        String targetImei = cachedImei;
        if (targetImei != null) {
            return targetImei;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 10 及以上不采集Imei，缓存为空字符串
            targetImei = "";
            cachedImei = targetImei;
            return targetImei;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            targetImei = getImeiByReflect(manager);
            if (targetImei == null) {
                targetImei = getDeviceIdByReflect(manager);
            }
            cachedImei = targetImei != null ? targetImei : "";
        } catch (Throwable t) {
            Logger2.INSTANCE.w("PhoneNameUtil", "getImei: " + t.getMessage());
            cachedImei = "";
        }
        return cachedImei;
    }

}
