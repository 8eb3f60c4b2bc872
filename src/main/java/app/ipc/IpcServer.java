package app.ipc;

import android.app.Service;
import android.os.Bundle;

import com.wx.desktop.core.util.ContextUtil;

import common.ModuleApi;

/**
 *<p>
 * IPC Server Interface
 *
 *</p>
 */
public interface IpcServer extends ModuleApi {


   String getIpcServiceClassName();

    /**
     * @param service ipc service instance
     */
    void setService(Service service);

    /**
     * start ipc service
     */
    void start();

    /**
     * Notify process event
     * @param path Notify logical event path
     * @param eventParams event params
     */
    void notifyProcessEvent(String path, Bundle eventParams);

    /**
     * @param actionId ActionId
     * @return true if the actionId is registered
     */
    boolean hasRegisterEventId(int actionId);

    /**
     * Opens the IPC channel (starts the ipc service), or closes it (stops the service; processes still
     * bound keep it until they unbind).
     */
    default void setEnabled(boolean enabled) {
        if (enabled) {
            start();
            return;
        }
        android.content.Context context = ContextUtil.getContext();
        context.stopService(new android.content.Intent().setClassName(context, getIpcServiceClassName()));
    }

    /**
     * Interface fields are implicitly public static final, so every caller shares this one
     * locator.
     */
    ServerLocator locator = ServerLocator.instance;

    final class ServerLocator {
        static final ServerLocator instance = new ServerLocator();

        private ServerLocator() {
        }

        public final IpcServer locate() {
            // The provider is looked up on every call; an object of another type fails the cast
            // with ClassCastException.
            return (IpcServer) ContextUtil.getInitializer().getFinder().getProvider("/ipc_server/ipc_server_provider");
        }
    }
}
