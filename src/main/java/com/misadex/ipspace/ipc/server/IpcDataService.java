package com.misadex.ipspace.ipc.server;

import android.os.Bundle;

/**
 * Server-side hooks for posting process events and disposing of resources held under a string key.
 */
public interface IpcDataService {
    void notifyProcessEvent(String event, Bundle data);

    void notifyProcessEvent(String event);

    void disposeAndClearDisposable(String key);   // clean and dispose

    boolean hasRegisterEventId(int eventId);   // has register the event

}
