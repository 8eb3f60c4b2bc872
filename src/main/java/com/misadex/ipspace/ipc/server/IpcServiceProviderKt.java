package com.misadex.ipspace.ipc.server;

/**
 * Default Android logcat TAG for the server side.
 */
public final class IpcServiceProviderKt {
    /**
     * Logcat prints this tag as written, so changing it changes log filters.
     */
    private static final String TAG = "IpcServiceProvider";
}
