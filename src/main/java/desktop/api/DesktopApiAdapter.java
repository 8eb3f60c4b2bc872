/*
 * Declares the desktop adapter contract, covering permissions, binding, availability checks,
 * default component lookup and shortcut creation, and resolves its implementation at runtime.
 * getInstance goes through one shared holder, which fetches the provider registered under
 * "/api/api_adapter" from the initializer's finder.
 */
package desktop.api;

import android.content.ComponentName;
import android.content.Context;

import com.wx.desktop.core.util.ContextUtil;

import io.reactivex.Single;

import kotlin.coroutines.Continuation;

import common.ModuleApi;

public interface DesktopApiAdapter extends ModuleApi {
    /**
     * Api适配器工具
     */
    final class ApiHolder { 
        static final ApiHolder instance = new ApiHolder(); 

        private ApiHolder() {}

        public DesktopApiAdapter getApi() { 
            // Looked up again on every call, so nothing is cached between calls.
            Object apiAdapter = ContextUtil.getInitializer().getFinder().getProvider("/api/api_adapter"); 

            // A provider not implementing this interface throws ClassCastException here, while
            // null passes through unchanged.
            return (DesktopApiAdapter) apiAdapter; 
        } 
    } 
 
    ApiHolder instance = ApiHolder.instance; 

    /** The adapter the router hands out, or null where the launcher offers none. */
    static DesktopApiAdapter getInstance() {
        return instance.getApi();
    }

    String getVersion();

    boolean hasPermission(String permission, int uid);

    void requestPermissions(Context context, String[] permissionArgsSet, String[] requestPermissionList, LauncherCallback launcherCallback);

    boolean isAvailable(Context context);

    void unbind(Context context);

    void release();

    boolean isSupported(Context context);

    Single<ComponentName> queryDefaultComponent();

    void bind(Context context);

    boolean matchesPackage(String packageName, String otherPackageName);

    /**
     * Kotlin suspend-function shape: the Boolean arrives through the continuation, and the
     * returned Object may be a suspension marker instead.
     */
    Object createShortcut(Context context, String droidSettingsLauncherId, String caption, String description, String url, boolean assetsDebug, Continuation<? super Boolean> continuation);
}
