// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): a received message.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Received message holder, filled only by its constructor; toString shows just title and content.
 */
public class MiPushMessage implements java.io.Serializable {
    private String title = ""; private String description = ""; private String content = "";
    private Map<String, String> extra = new HashMap<>();
    public MiPushMessage() {}
    public MiPushMessage(String title, String description, String content, Map<String, String> extra) {
        this.title = title; this.description = description; this.content = content; this.extra = extra;
    }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getContent() { return content; }
    public Map<String, String> getExtra() { return extra; }
    @Override public String toString() { return "MiPushMessage{" + title + "," + content + "}"; }
}
