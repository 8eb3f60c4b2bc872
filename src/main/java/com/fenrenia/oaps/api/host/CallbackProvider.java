/*
 * Keeps a registry of host callbacks keyed by a string and lets permitted callers add, remove or
 * fire them through ContentProvider.call. Each call resolves the calling package and requires it
 * to hold a named permission. It must also be the provider's own package or one of three packages
 * supplied by HostPackages, and only the own package may add. Entries are held as weak references
 * in a concurrent map, so a callback stays reachable only while something else holds it. The data
 * methods do nothing and call always returns null.
 */
package com.fenrenia.oaps.api.host;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;

import com.fenrenia.oaps.api.host.callback.IHostCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import hostcheck.HostPackages;

public class CallbackProvider extends ContentProvider {

    /**
     * Keyed by the extras' "ckey" string; ConcurrentHashMap rejects null keys, so an add, delete
     * or invoke whose extras lack "ckey" throws NullPointerException.
     */
    private Map<String, WeakReference<IHostCallback>> callbacks = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Binder caller identity is only meaningful while this binder call is being handled, and
        // here it is only used by the pre-KitKat lookup.
        long pid = Binder.getCallingPid();
        long uid = Binder.getCallingUid();
        String pkg = resolveCallingPackage(getContext(), pid, uid);
        if (getContext() == null) {
            return null;
        }
        PackageManager packageManager = getContext().getPackageManager();
        // The permission name is passed through HostPackages.decode before the check; a caller
        // lacking it gets null and nothing is changed.
        int op = packageManager.checkPermission(HostPackages.decode("b3Bwby5wZXJtaXNzaW9uLk9QUE9fQ09NUE9ORU5UX1NBRkU="), pkg);
        if (op != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String selfPkg = getContext().getPackageName();
        // Only the host itself or one of the trusted packages may use this provider.
        if ((selfPkg != null && selfPkg.equals(pkg))
                || HostPackages.getFirstHostPackage().equals(pkg)
                || HostPackages.getSecondHostPackage().equals(pkg)
                || HostPackages.getThirdHostPackage().equals(pkg)) {
            if (extras == null || extras.isEmpty()) {
                return null;
            }
            String key = extras.getString("ckey");
            // Registering is limited to the provider's own package even though the other allowed
            // packages pass the outer check; they may only delete or invoke.
            if ("add".equals(method) && selfPkg != null && selfPkg.equals(pkg)) {
                // A missing or non-IHostCallback "cb" value is ignored without error; a repeated
                // key replaces the earlier entry.
                Object callback = extras.getSerializable("cb");
                if (callback instanceof IHostCallback) {
                    callbacks.put(key, new WeakReference<IHostCallback>((IHostCallback) callback));
                }
            } else if ("delete".equals(method)) {
                callbacks.remove(key);
            } else if ("invoke".equals(method)) {
                WeakReference<IHostCallback> ref = callbacks.get(key);
                if (ref == null) {
                    return null;
                }
                // The referent may already have been collected; then the invoke does nothing and
                // the stale entry stays until deleted.
                IHostCallback callback = ref.get();
                if (callback != null) {
                    callback.callback(getContext(), extras);
                }
            }
        }
        return null;
    }

    private String resolveCallingPackage(Context context, long pid, long uid) {
        // getCallingPackage exists on ContentProvider from API 19; older releases fall back to
        // matching pid and uid against the running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getCallingPackage();
        }

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo processInfo : processes) {
            if (null != processInfo) {
                if (processInfo.pid == pid && processInfo.uid == uid) {
                    // A process can host several packages; only the first listed one is taken.
                    return processInfo.pkgList != null ? processInfo.pkgList[0] : null;
                }
            }
        }
        return null;
    }

    /**
     * Only call is served; the data methods return empty results.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
