/*
 * Turns a LogEntry into one text line and passes it to a ReportSender under report type 104, along
 * with the entry's category and level. The line holds the optional message, then the extras as
 * comma-separated key:value pairs, then the payload, with "|" closing each of the first two
 * sections. Nothing is sent when the sender is null or the payload is not a String.
 */
package app.log;

import android.text.TextUtils;

import b7.ReportSender;
import app.log2.LogEntry;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ReportFormatter implements ReportSink {

    private final ReportSender sink;

    public ReportFormatter(ReportSender sink) {
        this.sink = sink;
    }

    /**
     * Parses a byte count and formats it in units of 1024*1024 with at most two decimals. A value
     * that fails to parse counts as 0, so "2147483648" gives "2048" and "abc" gives "0".
     */
    private static String formatMemory(String memory) {
        long m = 0;
        try {
            m = Long.parseLong(memory);
        } catch (Throwable ignored) {
        }
        return (new DecimalFormat("##.##")).format((float) m / (1024f * 1024f));
    }

    private static String formatEvent(LogEntry event) {
        StringBuilder builder = new StringBuilder();
        String message = event.message;
        if (!TextUtils.isEmpty(message)) {
            builder.append(message).append("|");
        }

        // formatExtras already ends with "|" whenever extras is non-null, so message "m", extras
        // {a=1} and payload "p" become "m|a:1|p".
        builder.append(formatExtras(event)).append(event.payload);
        return builder.toString();
    }

    private static String formatExtras(LogEntry event) {
        StringBuilder builder = new StringBuilder();
        HashMap<String, String> eventMessages = event.extras;
        if (eventMessages != null) {
            Set<Map.Entry<String, String>> set = eventMessages.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                String key = null;
                String value = null;

                try {
                    key = next.getKey();
                    value = next.getValue();
                } catch (Throwable ignored) {
                }

                // Pairs with a null or empty key or value are skipped, and ", " is written only
                // between written pairs. A map holding only empty values therefore yields just
                // "|".
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if ("RAMSize".equals(key)) {
                        value = formatMemory(value) + "GB";
                    }

                    if ("InternalFreeSpace".equals(key)) {
                        value = formatMemory(value) + "GB";
                    }

                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(key).append(":").append(value);
                }
            }

            builder.append("|");
        }

        return builder.toString();
    }

    @Override
    public final void reportEvent(LogEntry event) {
        // reportEvent and reportImmediate format and send in exactly the same way.
        if (this.sink != null && event.payload instanceof String) {
            sink.send(event.category, formatEvent(event), event.level, getReportType());
        }
    }

    @Override
    public final void reportImmediate(LogEntry event) {
        if (this.sink != null && event.payload instanceof String) {
            sink.send(event.category, formatEvent(event), event.level, getReportType());
        }
    }

    public final int getReportType() {
        return 104;
    }
}
