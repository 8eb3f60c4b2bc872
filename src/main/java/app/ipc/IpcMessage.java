/*
 * Holds a named IPC message with a path and a replaceable Bundle of extra data.
 */
package app.ipc;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class IpcMessage {

    public final String name;

    public final String path;

    // 附加的Bundle数据
    public Bundle extras = new Bundle();

    /**
     *
     * @param name 消息名称
     * @param path （自定义）
     */
    public IpcMessage(@NonNull String name, @NonNull String path) {
        this.name = name;
        this.path = path;
    }

    public static IpcMessage create(String path, Bundle extras) {
        // The argument called path becomes the message name, while the path field is left empty.
        IpcMessage ipcMessage = new IpcMessage(path, "");
        ipcMessage.extras = extras;
        return ipcMessage;
    }
}
