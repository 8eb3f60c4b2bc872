// Stand-in for the Huawei HMS push SDK (com.huawei.hms): a data message.
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class RemoteMessage {
    private final String data;
    public RemoteMessage(String data) { this.data = data; }
    public String getData() { return data; }
    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject o = new JSONObject(data);
            java.util.Iterator<String> it = o.keys();
            while (it.hasNext()) { String k = it.next(); map.put(k, o.optString(k)); }
        } catch (Exception e) { /* not JSON: no map */ }
        return map;
    }
    @Override public String toString() { return "RemoteMessage{" + data + "}"; }
}
