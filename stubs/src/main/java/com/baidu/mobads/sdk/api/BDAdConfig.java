// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAdConfig {
    static volatile boolean initialized;

    private final Builder builder;
    private final Context context;

    private BDAdConfig(Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    /** Init succeeds with an app sid; the listener is answered on the main thread. */
    public void init() {
        final boolean ok = context != null && builder.appsid != null && !builder.appsid.isEmpty();
        initialized = ok;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.listener == null) return;
            if (ok) builder.listener.success(); else builder.listener.fail();
        });
    }

    public interface BDAdInitListener {
        void success();
        void fail();
    }

    public static class Builder {
        private String appName;
        private String appsid;
        private BDAdInitListener listener;
        private BDDialogParams dialogParams;
        private boolean debug;

        public Builder setAppName(String appName) { this.appName = appName; return this; }
        public Builder setAppsid(String appsid) { this.appsid = appsid; return this; }
        public Builder setBDAdInitListener(BDAdInitListener listener) { this.listener = listener; return this; }
        public Builder setDialogParams(BDDialogParams params) { this.dialogParams = params; return this; }
        public Builder setDebug(boolean debug) { this.debug = debug; return this; }
        public BDAdConfig build(Context context) { return new BDAdConfig(this, context); }
    }
}
