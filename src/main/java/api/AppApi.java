package api;

import app.ipc.IpcMessage;
import io.reactivex.Single;

/**
 * What the main process's app actor (IPC actor 2) offers to its own process: home-screen
 * visibility and the pings it triggers, logcat switch, log upload and pendant pings.
 */
public interface AppApi {

    void sendPingByThirdApp(boolean bathmosVisible);

    Single<Boolean> zipAndUploadLogFiles(String param);

    void toggleLogcatSwitch(boolean enable);

    Single<IpcMessage> startPingRequest(String requestId, String jsonData);

    void onWallpaperVisible();

    boolean isBathmosVisible();

    void handleBathmosVisible(boolean bathmosVisible);
}
