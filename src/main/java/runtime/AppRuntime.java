package runtime;

import com.wx.desktop.core.util.ContextUtil;

import app.ipc.IpcHandler;
import common.ModuleApi;

/**
 * App-wide runtime hooks (route "/support/support_provider", implemented by
 * com.wx.support.SupportProvider): main-process start, the current user and role, login and
 * logout, wallpaper state and pings.
 */
public interface AppRuntime extends ModuleApi {

    /**
     * The module under "/support/support_provider"; the cast fails if another type is registered.
     */
    static AppRuntime getInstance() {
        return (AppRuntime) ContextUtil.getApp().getFinder().getProvider("/support/support_provider");
    }

    void initMainProcess();

    void initMainProcessSensitiveApi();

    void saveOrUpdateUserInfo(long accountID, String openID, int roleID, int roleType);

    void saveRole(long accountID, int roleID, int roleType);

    Long getAccountId();

    long getAccountIdOrThrow();

    Long saveOrUpdateRoleInfoIfExist(int roleID);

    IpcHandler getRoleHandler(int ipcPriority);

    boolean isWallpaperRunning();

    void setWallpaperVisible(boolean visible);

    void onWallpaperLaunch();

    void onAccountLogin();

    void onAccountLogout();

    void sendPingByType(String pingType);

    String reload();

    /** True when the home page (the H5 mini program) runs in this app, so intents can name its activity. */
    boolean isMiniProgramEnabled();
}
