// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): a command result.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Immutable command result, built by registerPush with code 0; toString leaves out the reason.
 */
public class MiPushCommandMessage {
    private final String command; private final List<String> args; private final long resultCode; private final String reason;
    public MiPushCommandMessage(String command, List<String> args, long resultCode, String reason) {
        this.command = command; this.args = args; this.resultCode = resultCode; this.reason = reason;
    }
    public String getCommand() { return command; }
    public List<String> getCommandArguments() { return args; }
    public long getResultCode() { return resultCode; }
    public String getReason() { return reason; }
    @Override public String toString() { return "MiPushCommandMessage{" + command + "," + args + "," + resultCode + "}"; }
}
