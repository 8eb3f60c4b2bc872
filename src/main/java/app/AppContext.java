/*
 * Defines what a process's app context exposes: lifecycle and process identity, launch data, the
 * IPC client and server, the http api, actors, repositories, managers and wallpaper state.
 * Implementations supply every method except getSetFeatureState. That default method gives back
 * one SetFeatureState held in a static field of a package-private holder class. So every
 * AppContext implementation in the same process reads and writes the same flag, and none of them
 * has to store it.
 */
package app;

import android.app.Activity;

import com.wx.desktop.core.deviceapi.NetworkMonitor;
import com.wx.desktop.core.ipc.api.WallpaperApiActor;
import com.wx.support.actor.AppApiActor;
import com.wx.support.actor.RoleChangeMgrImpl;
import com.wx.support.data.PendantStateManager;
import com.wx.support.data.UserInfoManager;
import com.wx.support.data.WallpaperDataManager;

import app.config2.EnvConfigFinder;
import app.wallpaper.WallpaperController;
import app.wallpaper.WallpaperState;
import app.ipc.IIpcClientApi;
import app.ipc.IpcHandler;
import app.ipc.IpcServer;
import com.wx.desktop.common.network.http.HttpApi;
import kotlinx.coroutines.CoroutineScope;
import repo.DataCache;
import repo.PlanRepository;
import repo.RoleChgPlanRepo;
import repo.RoleNameProvider;

/**
 * The app context of one process (implemented by com.wx.support.AppImp, held by ContextUtil):
 * process name, route finder, IPC, http, actors, repositories and the role-change manager.
 */
public interface AppContext {

    void initialize();

    String getProcessName();

    boolean isMainProcess();

    EnvConfigFinder getFinder();

    CoroutineScope getScope();

    int getChannel();

    void setChannel(int channel);

    int getLaunchStatusValue();

    void setLaunchStatus(int status);

    long getStartTimeValue();

    Activity getActivity();

    void setActivity(Activity activity);

    NetworkMonitor getNetworkMonitor();

    HttpApi getHttpApi();

    IIpcClientApi getIpcClient();

    IpcServer getIpcService();

    void startIpcService();

    void initIpcConnection(IIpcClientApi.ConnectionListener listener);

    void initActors();

    void initSensitiveActors();

    IpcHandler getActor(int key);

    AppApiActor getAppApi();

    WallpaperApiActor getWallpaperApi();

    DataCache createCache();

    RoleChgPlanRepo createPlanRepo();

    RoleNameProvider createRoleNameRepo();

    PlanRepository getChangeRoleRepo();

    RoleChangeMgrImpl getRoleChangeMgr();

    void restartRoleChangeMgr();

    UserInfoManager getUserInfoManager();

    WallpaperState getWallpaperState();

    WallpaperController getWallpaperController();

    PendantStateManager getPendantManager();

    WallpaperDataManager getWallpaperManager();

    /** The SDK's setFeature-in-progress flag, one per process. */
    default app.service.SetFeatureState getSetFeatureState() {
        // Returns the holder's static field, so each call on any implementing object gives the
        // same instance. A flag set through one context is seen through every other context in the
        // process.
        return AppContextHolders.SET_FEATURE_STATE;
    }
}

/**
 * The holder is a separate class because any field declared on an interface is implicitly public.
 * Keeping the field here leaves it package-private, so code outside this package reaches it only
 * through getSetFeatureState.
 */
final class AppContextHolders {
    /**
     * The JVM creates this instance once, when the holder class is first used, which is the first
     * call to getSetFeatureState. Class initialisation runs under the JVM's lock, so two threads
     * calling at once still get one object.
     */
    static final app.service.SetFeatureState SET_FEATURE_STATE =
            new app.service.SetFeatureState();
}
