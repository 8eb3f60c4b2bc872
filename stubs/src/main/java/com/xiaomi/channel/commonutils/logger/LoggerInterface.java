// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the SDK's logger hook.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);
    void log(String content, Throwable t);
}
