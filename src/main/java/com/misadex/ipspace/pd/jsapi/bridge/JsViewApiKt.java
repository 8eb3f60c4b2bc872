package com.misadex.ipspace.pd.jsapi.bridge;

public final class JsViewApiKt {
    /**
     * Log tag for the JS view bridge; keep it stable for log filters.
     */
    private static final String TAG = "JsViewApi";
}
