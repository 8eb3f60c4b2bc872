/*
 * Implements the Logger2 level methods by mapping each one to a fixed byte level and forwarding it
 * to the subclass's writeLog. It also holds the level and verbosity settings that subclasses read.
 * Overloads without an isLogToJs argument derive the flag from verbosity, so setting verbosity to
 * -1 turns the flag off for them as well as disabling output in AndroidLogger.
 */
package app.log;

import a7.Logger2;

public abstract class BaseLogger implements Logger2 {

    private int level = 1;
    /**
     * Verbosity starts at 1, the lowest level, so every level from verbose to error passes
     * AndroidLogger's threshold by default. The value -1 means off.
     */
    private int verbosity = 1;

    public BaseLogger() {
    }

    @Override
    public void verbose(String tag, String msg, boolean isLogToJs) {
        writeLog(tag, msg, isLogToJs, (byte) 1);
    }

    @Override
    public void debug(String tag, String msg) {
        writeLog(tag, msg, verbosity != -1, (byte) 2);
    }

    @Override
    public void debug(String tag, String msg, boolean isLogToJs) {
        writeLog(tag, msg, isLogToJs, (byte) 2);
    }

    @Override
    public void warn(String tag, String msg) {
        writeLog(tag, msg, verbosity != -1, (byte) 4);
    }

    @Override
    public void info(String tag, String msg, boolean isLogToJs) {
        writeLog(tag, msg, isLogToJs, (byte) 3);
    }

    @Override
    public void warn(String tag, String msg, boolean isLogToJs) {
        writeLog(tag, msg, isLogToJs, (byte) 4);
    }

    @Override
    public void error(String tag, String msg) {
        writeLog(tag, msg, verbosity != -1, (byte) 5);
    }

    @Override
    public void error(String tag, String msg, boolean isLogToJs) {
        writeLog(tag, msg, isLogToJs, (byte) 5);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // logLevel: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    public abstract void writeLog(String tag, String msg, boolean isLogToJs, byte logLevel);

    public int getVerbosity() {
        return verbosity;
    }

    public void setVerbosity(int verbosity) {
        this.verbosity = verbosity;
    }

    public int getLogVersion() {
        return 101;
    }
}
