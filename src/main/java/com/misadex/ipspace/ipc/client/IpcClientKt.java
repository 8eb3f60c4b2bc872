package com.misadex.ipspace.ipc.client;

public final class IpcClientKt {
    private static final String TAG = "IPC:Client";

    /**
     * The name says seconds; the value itself is a bare count with no unit attached.
     */
    private static final long SERVICE_CONNECTION_CALLBACK_TIMEOUT_5_SECONDS = 5;
}
