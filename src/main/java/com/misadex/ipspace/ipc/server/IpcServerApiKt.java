package com.misadex.ipspace.ipc.server;

public final class IpcServerApiKt {
    /**
     * Log tag; unlike the client tags it has no "IPC:" prefix.
     */
    private static final String TAG = "IpcServerApi";
}
