package com.misadex.ipspace.ipc.client;

/**
 * IPC Client 侧统一日志 TAG。
 */
public final class IpcClientProviderKt {
    /**
     * Logcat prints this tag as written, so changing it changes log filters.
     */
    private static final String TAG = "IPC:ClientProvider";
}
