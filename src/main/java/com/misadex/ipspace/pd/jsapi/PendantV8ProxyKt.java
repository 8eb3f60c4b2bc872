package com.misadex.ipspace.pd.jsapi;

public final class PendantV8ProxyKt {
    /**
     * Log tag for the pendant V8 proxy; keep it stable for log filters.
     */
    private static final String TAG = "PendantV8Proxy";
}
