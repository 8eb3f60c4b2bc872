/*
 * Keeps one registry object per package name and creates it lazily under a shared lock. Callers
 * get the same instance for repeated lookups of that package.
 */
package app.registry;

import android.content.Context;

import b6.e_2;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class AppInstanceRegistry implements e_2 {
    private static final Object lock = new Object();

    private static final Map<String, AppInstanceRegistry> instances = new HashMap();

    public static AppInstanceRegistry getInstance(Context context) {
        // The application context is used when available, so the cached instance does not hold
        // onto an Activity.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }

        return getInstanceForPackage(context, context.getPackageName());
    }

    public static AppInstanceRegistry getInstanceForPackage(Context context, String pkgName) {
        // The lookup and insert run under one lock, so concurrent first calls for the same package
        // create only one instance.
        synchronized(lock) {
            AppInstanceRegistry instance = instances.get(pkgName);
            if (instance == null) {
                instance = new d6.e_2(context, pkgName);
                instances.put(pkgName, instance);
            }

            return instance;
        }
    }
}
