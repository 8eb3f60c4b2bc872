/*
 * Lazily creates one shared AdApiClient from the first application and channel passed in, all
 * under a lock on this class. Later calls return that same instance and ignore their arguments.
 */
package com.lorvevia.union.ad;

import android.app.Application;

public class AdSdkProvider {
    public static volatile AdApiClient instance;

    public static AdApiClient getInstance(Application context, String channel) {
        synchronized (AdSdkProvider.class) {
            if (instance == null) {
                synchronized (AdSdkProvider.class) {
                    if (instance == null) {
                        instance = new AdApiClient(context, channel);
                    }
                }
            }
            return instance;
        }
    }
}
