/*
 * Debug-only logging: each message goes to the Logger library, which writes to disk once
 * initLogger adds its adapter, and to Android logcat under one tag.
 */
package com.lorvevia.union.ad;

import android.util.Log;

import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

public class AdLog {

    public static void log(String log) {
        // Any Exception or Error raised by Logger is swallowed so the logcat write below still
        // runs.
        try {
            if (AdSdkUtils.isDebug()) {
                Logger.i(log);
            }
        } catch (Exception | Error e) {
        }
        if (AdSdkUtils.isDebug()) {
            Log.i("LorveviaAd", log);
        }
    }

    public static void initLogger() {
        try {
            DateLogFormatStrategy.Builder builder = new DateLogFormatStrategy.Builder();
            builder.tag = "LorveviaAd";
            DateLogFormatStrategy formatStrategy = builder.build();
            Logger.addLogAdapter(new DiskLogAdapter(formatStrategy));
        } catch (Exception | Error e) {
        }
    }
}
