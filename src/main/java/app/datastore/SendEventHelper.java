/*
 * Delivers EventActionBean messages to EventBus subscribers in this process and, through IPC, to
 * the app's other processes. An outgoing message is flattened into a Bundle with event_name,
 * event_flag, event_json and, when present, event_data. The process name from ContextUtil picks
 * the route: the main process pushes through its IPC service, and the wallpaper and pendant
 * processes push through their IPC client to named channels. resendEvent rebuilds a bean from a
 * Bundle of that shape and posts it locally on the main thread.
 */
package app.datastore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.util.ContextUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.security.InvalidParameterException;

import logging.Logger3;

public class SendEventHelper {
    /**
     * Same body as postEvent; the two are called only from the tasks scheduled on the main thread
     * in resendEvent and sendProcessEventData.
     */
    private static void postEventMainThread(EventActionBean bus) {
        EventBus.getDefault().post(bus);
    }


    private static void postEvent(EventActionBean eventBus) {
        EventBus.getDefault().post(eventBus);
    }

    /**
     * Rebuilds a bean from the keys event_flag, event_json and event_data and posts it on the
     * Android main thread. A null Bundle or a missing flag is logged and dropped, while json and
     * event_data may be null. Exceptions are logged and never rethrown.
     */
    public static void resendEvent(Bundle data) {
        if (data == null) {
            Logger3.log.e("SendEventHelper", "resend: data is null");
            return;
        }
        try {
            String flag = data.getString("event_flag");
            String json = data.getString("event_json");
            Bundle bundle = data.getBundle("event_data");
            if (flag != null) {
                final EventActionBean bus = new EventActionBean();
                bus.eventFlag = flag;
                bus.jsonData = json;
                bus.eventData = bundle;
                // scheduleDirect hands the post to the main looper, so subscribers receive it
                // after this method returns and from the main thread, not from the caller's
                // thread.
                AndroidSchedulers.mainThread().scheduleDirect(() -> postEvent(bus));
            } else {
                Logger3.log.e("SendEventHelper", "resend: flag is null ,json=" + json);
            }
        } catch (Throwable ex) {
            Logger3.log.e("SendEventHelper", "resend: ", ex);
        }
    }

    /**
     * Posts synchronously on the caller's thread to this process only; nothing crosses IPC.
     */
    public static void sendEvent(String eventFlag, String jsonData) {
        EventActionBean bus = new EventActionBean();
        bus.eventFlag = eventFlag;
        bus.jsonData = jsonData;
        EventBus.getDefault().post(bus);
    }

    public static void sendEventBus(EventActionBean eventBus) {
        EventBus.getDefault().post(eventBus);
    }

    /**
     * Routes an event toward the pendant process. From main it goes through the IPC service on
     * PENDANT_IPC_EVENT, and from wallpaper through the IPC client. Any other process name,
     * pendant included, posts it locally. Only the flag and json are copied into the Bundle;
     * eventData is not carried.
     */
    public static void sendEventToPendant(EventActionBean eventBus) {
        Bundle data = new Bundle();
        data.putString("event_name", "eventbus");
        data.putString("event_flag", eventBus.eventFlag);
        data.putString("event_json", eventBus.jsonData);
        String myProcessName = ContextUtil.getInitializer().getProcessName();
        Logger3.log.i("SendEventHelper", "sendEventToPendant: " + data + " ,myProcessName : " + myProcessName);
        if (TextUtils.equals(myProcessName, "main")) {
            // With no IPC service available, the event is only logged; it is not posted locally
            // either.
            if (ContextUtil.getInitializer().getIpcService() != null) {
                ContextUtil.getInitializer().getIpcService().notifyProcessEvent("PENDANT_IPC_EVENT", data);
            } else {
                Logger3.log.e("SendEventHelper", "sendEventToPendant: ERROR IPC service is null");
            }
        } else if (TextUtils.equals(myProcessName, "wallpaper")) {
            ContextUtil.getInitializer().getIpcClient().notifyEvent("PENDANT_IPC_EVENT", data);
        } else {
            EventBus.getDefault().post(eventBus);
        }
    }

    /**
     * Mirrors sendEventToPendant for WALLPAPER_IPC_EVENT. Here the pendant process uses the IPC
     * client, and the wallpaper process or any unknown process posts locally.
     */
    public static void sendEventToWallpaper(EventActionBean eventBus) {
        // 区分主进程还是分进程
        Bundle data = new Bundle();
        data.putString("event_name", "eventbus");
        data.putString("event_flag", eventBus.eventFlag);
        data.putString("event_json", eventBus.jsonData);
        String myProcessName = ContextUtil.getInitializer().getProcessName();

        Logger3.log.i("SendEventHelper", "sendEventToWallpaper: " + data + " ,myProcessName : " + myProcessName);
        if (TextUtils.equals(myProcessName, "main")) {
            if (ContextUtil.getInitializer().getIpcService() != null) {
                ContextUtil.getInitializer().getIpcService().notifyProcessEvent("WALLPAPER_IPC_EVENT", data);
            } else {
                Logger3.log.e("SendEventHelper", "sendEventToWallpaper: ERROR IPC service is null");
            }
        } else if (TextUtils.equals(myProcessName, "pendant")) {
            ContextUtil.getInitializer().getIpcClient().notifyEvent("WALLPAPER_IPC_EVENT", data);
        } else {
            EventBus.getDefault().post(eventBus);
        }
    }

    /**
     * Sends the flag with an empty json string to the other processes and to this one.
     */
    public static void sendProcessEvent(String eventFlag) {
        EventActionBean bus = new EventActionBean();
        bus.eventFlag = eventFlag;
        bus.jsonData = "";
        sendProcessEventData(ContextUtil.getApplication(), bus);
    }

    /**
     * 发送进程间EventBus消息
     *
     * @param eventFlag 事件标识符
     * @param jsonData  json数据
     */
    public static void sendProcessEventWithJson(String eventFlag, String jsonData) {
        EventActionBean bus = new EventActionBean();
        bus.eventFlag = eventFlag;
        bus.jsonData = jsonData;
        sendProcessEventData(ContextUtil.getApplication(), bus);
    }

    /**
     * Fans an event out to the two other known processes, then posts it in this process on the
     * main thread whatever route was taken. A null flag throws InvalidParameterException before
     * anything is sent. eventData travels only when it is a Bundle. For example, from wallpaper
     * the IPC client sends to PENDANT_IPC_EVENT and MAIN_IPC_EVENT, followed by the local post. An
     * unknown process name only logs, then still posts locally.
     */
    public static void sendProcessEventData(Context context, EventActionBean eventBus) {
        if (eventBus.eventFlag == null) {
            throw new InvalidParameterException("event flag is null " + eventBus);
        }
        Bundle data = new Bundle();
        data.putString("event_name", "eventbus");
        data.putString("event_flag", eventBus.eventFlag);
        data.putString("event_json", eventBus.jsonData);
        if (eventBus.eventData instanceof Bundle) {
            data.putBundle("event_data", (Bundle) eventBus.eventData);
        }
        String myProcessName = ContextUtil.getInitializer().getProcessName();
        Logger3.log.i("SendEventHelper", "sendProcessEventData: " + data + " ,myProcessName : " + myProcessName);
        if (TextUtils.equals(myProcessName, "main")) {
            if (ContextUtil.getInitializer().getIpcService() != null) {
                ContextUtil.getInitializer().getIpcService().notifyProcessEvent("WALLPAPER_IPC_EVENT", data);
                ContextUtil.getInitializer().getIpcService().notifyProcessEvent("PENDANT_IPC_EVENT", data);
            } else {
                Logger3.log.e("SendEventHelper", "sendProcessEventData: ERROR IPC service is null");
            }
        } else if (TextUtils.equals(myProcessName, "wallpaper")) {
            ContextUtil.getInitializer().getIpcClient().notifyEvent("PENDANT_IPC_EVENT", data);
            ContextUtil.getInitializer().getIpcClient().notifyEvent("MAIN_IPC_EVENT", data);
        } else if (TextUtils.equals(myProcessName, "pendant")) {
            ContextUtil.getInitializer().getIpcClient().notifyEvent("MAIN_IPC_EVENT", data);
            ContextUtil.getInitializer().getIpcClient().notifyEvent("WALLPAPER_IPC_EVENT", data);
        } else {
            Logger3.log.e("SendEventHelper", "sendProcessEventData: unknown process=" + myProcessName);
        }

        // The local post is queued on the main looper after the IPC calls above have returned, so
        // this process's subscribers receive the event last.
        AndroidSchedulers.mainThread().scheduleDirect(() -> postEventMainThread(eventBus));
    }
}
