// Stand-in for the vivo push SDK (com.vivo.push): a pass-through message.
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Pass-through message holder; nothing sets target type or content, so they stay 0 and empty.
 */
public class UnvarnishedMessage {
    private long msgId; private int targetType; private String tragetContent = ""; private String message = "";
    private Map<String, String> params = new HashMap<>();
    public UnvarnishedMessage() {}
    public UnvarnishedMessage(long msgId, String message, Map<String, String> params) { this.msgId = msgId; this.message = message; this.params = params; }
    public long getMsgId() { return msgId; }
    public int getTargetType() { return targetType; }
    public String getTragetContent() { return tragetContent; }
    public String getMessage() { return message; }
    public Map<String, String> getParams() { return params; }
    @Override public String toString() { return "UnvarnishedMessage{" + msgId + "," + message + "," + params + "}"; }
}
