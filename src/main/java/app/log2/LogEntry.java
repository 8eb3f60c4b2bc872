/*
 * Holds one log record: a category, message, severity byte, optional string extras and an
 * arbitrary payload.
 */
package app.log2;

import java.util.HashMap;

public final class LogEntry {
    public long timestamp;
    public String category;
    public String message;
    public HashMap<String, String> extras;
    public byte level;
    public Object payload;
    private Boolean flag = null;

    public LogEntry(String category, Object payload, byte level, String message, HashMap<String, String> extras) {
        this.payload = payload;
        this.category = category;
        this.level = level;
        // The constructor stamps the creation time itself, in epoch milliseconds, so it is never
        // passed in.
        timestamp = System.currentTimeMillis();
        this.message = message;
        this.extras = extras;
    }
}
