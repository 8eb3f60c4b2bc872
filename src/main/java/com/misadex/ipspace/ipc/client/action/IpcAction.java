package com.misadex.ipspace.ipc.client.action;

/**
 * An IPC call that the client queues while it is not connected (request, notify, register,
 * unregister); the queue is drained once the service connects.
 */
public interface IpcAction {
}
