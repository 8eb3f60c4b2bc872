/*
 * Wraps an event name and its payload in an EventActionBean and posts it through SendEventHelper.
 * The payload goes either in eventData as an object or in jsonData as a JSON string.
 */
package app.pendant;

import com.wx.desktop.core.bean.EventActionBean;

import app.datastore.SendEventHelper;
import logging.Logger3;

public class SendEventUtil {

    private static final String TAG = "SendEventUtil";

    public static void sendEventWithData(String  eventName, Object data){
        EventActionBean bean = new EventActionBean();
        bean.eventFlag = eventName;
        bean.eventData = data;
        SendEventHelper.sendEventBus(bean);
    }

    public  static void  sendEventWithJson(String json, String  eventName){
        Logger3.Logger2.i(TAG, "sendEvent   fromTag : " + json + ", eventName : " + eventName);
        EventActionBean bean = new EventActionBean();
        bean.eventFlag = eventName;
        bean.jsonData = json;
        SendEventHelper.sendEventBus(bean);
    }
}
