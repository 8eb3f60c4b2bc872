package com.misadex.ipspace.ipc.client;

public final class IpcClientApiKt {
    /**
     * Log tag; keep it stable so log filters on "IPC:ClientProvider" keep matching.
     */
    private static final String TAG = "IPC:ClientProvider";
}
