/*
 * Wraps one encrypted MMKV store, shared across processes, as static typed get, put, contains and
 * remove calls. Every public accessor first calls ensureInit with the application context. The
 * store is therefore opened lazily on first use from any thread, and callers need no setup call
 * beforehand.
 */
package app.datastore;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.wx.desktop.core.util.ContextUtil;

import logging.Logger3;

public class PreferenceUtil {

    /**
     * Volatile so that the unlocked null check in ensureInit sees a store published by another
     * thread only after the assignment has completed.
     */
    private static volatile MMKV mmkv;

    /**
     * Public monitor that guards the one-time initialization; any other code synchronizing on it
     * also blocks ensureInit while it holds the lock.
     */
    public static final Object lock = new Object();

    public static void putBoolean(String key, boolean value) {
        ensureInit(ContextUtil.getApplication());

        mmkv.putBoolean(key, value);
    }

    public static void putFloat(String key, float value) {
        ensureInit(ContextUtil.getApplication());

        mmkv.putFloat(key, value);
    }

    public static void putInt(String key, int value) {
        ensureInit(ContextUtil.getApplication());

        mmkv.putInt(key, value);
    }

    public static void putLong(String key, long value) {
        ensureInit(ContextUtil.getApplication());

        mmkv.putLong(key, value);
    }

    public static void putString(String key, String value) {
        ensureInit(ContextUtil.getApplication());

        mmkv.putString(key, value);
    }

    public static boolean contains(String key) {
        ensureInit(ContextUtil.getApplication());

        return mmkv.contains(key);
    }

    /**
     * Returns a boxed Boolean autoboxed from MMKV's primitive result, so a returned value here is
     * never null.
     */
    public static Boolean getBoolean(String key, boolean defaultValue) {
        ensureInit(ContextUtil.getApplication());

        return mmkv.getBoolean(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        ensureInit(ContextUtil.getApplication());

        return mmkv.getFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        ensureInit(ContextUtil.getApplication());

        return mmkv.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        ensureInit(ContextUtil.getApplication());

        return mmkv.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        ensureInit(ContextUtil.getApplication());

        return mmkv.getString(key, defaultValue);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the store exists, and the inner
     * test stops a thread that waited on the lock from initializing a second time. Any Throwable
     * is reported instead of thrown, and mmkv stays null, so the next call tries again.
     */
    public static void ensureInit(Context context) {
        if (mmkv == null) {
            synchronized (lock) {
                if (mmkv == null) {
                    try {
                        // MMKV.initialize must run before mmkvWithID; the store is then opened by
                        // id in multi-process mode with a crypt key, so every process of the app
                        // reads the same data.
                        MMKV.initialize(context);
                        mmkv = MMKV.mmkvWithID("app_pref", MMKV.MULTI_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER");
                    } catch (Throwable ex) {
                        Logger3.errorReporter.report("PreferenceUtil init error", ex, null);
                    }
                }
            }
        }
    }

    public static void remove(String key) {
        ensureInit(ContextUtil.getApplication());

        mmkv.removeValueForKey(key);
    }
}
