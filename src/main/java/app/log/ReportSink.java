/*
 * Declares the two ways a log entry is handed over for reporting.
 */
package app.log;

import app.log2.LogEntry;

public interface ReportSink {
    void reportEvent(LogEntry logEvent);

    void reportImmediate(LogEntry logEvent);
}
