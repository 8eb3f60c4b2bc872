// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): installs the app's logger.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    static LoggerInterface logger;
    public static void setLogger(Context context, LoggerInterface l) { logger = l; }
}
