/*
 * Writes a log line to Android's logcat at the priority matching the byte level that BaseLogger's
 * helpers pass in. It writes only when the level reaches the configured verbosity, verbosity is
 * not -1, the message is flagged for JS logging, and LogConfig reports a debug or test build.
 */
package app.log;

import android.util.Log;

import a7.LogConfig;

public class AndroidLogger extends BaseLogger {

    public AndroidLogger() {
        super();
    }

    @Override
    public void writeLog(String tag, String msg, boolean isLogToJs, byte logLevel) {
        // Holds when the level reaches the verbosity and verbosity is not -1.
        if (logLevel >= getVerbosity() && getVerbosity() != -1) {
            // A false isLogToJs drops the message entirely, because no other output path exists
            // here.
            if (isLogToJs) {
                if (LogConfig.isDebug() || LogConfig.isTest()) {
                    switch (logLevel) {
                        case 1:
                            Log.v(tag, msg);
                            break;
                        case 2:
                            Log.d(tag, msg);
                            break;
                        case 3:
                            Log.i(tag, msg);
                            break;
                        case 4:
                            Log.w(tag, msg);
                            break;
                        case 5:
                            Log.e(tag, msg);
                            break;
                        // A level outside 1 to 5 can pass the verbosity check and still print
                        // nothing.
                        default:
                            break;
                    }
                }
            }
        }
    }
}
