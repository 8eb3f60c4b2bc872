/*
 * Static front for Java callers onto the Logger companion: each level method calls Logger.println
 * directly, so lines go through the same delegate and error lines reach the same diagnosis
 * listener as Logger and Logger3. Companion, logger and log all return this object, so Java call
 * sites written against any of these names reach the same methods.
 */
package logging

import android.util.Log

/** The [Logger] under a second name, with static methods for Java callers. */
object Logger2 {
    @JvmField val Companion: Logger2 = this
    @JvmField val logger: Logger2 = this
    @JvmField val log: Logger2 = this
    /**
     * errorReporter forwards each report to whichever issueReporter is installed at call time,
     * while issueReporter returns the one installed now.
     */
    @JvmField val errorReporter: IssueReporter = Logger.currentReporter

    val issueReporter: IssueReporter get() = Logger.issueReporter

    @JvmStatic @JvmOverloads fun v(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.VERBOSE, tag, msg, t)
    @JvmStatic @JvmOverloads fun d(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.DEBUG, tag, msg, t)
    @JvmStatic @JvmOverloads fun i(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.INFO, tag, msg, t)
    @JvmStatic @JvmOverloads fun w(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.WARN, tag, msg, t)
    @JvmStatic @JvmOverloads fun e(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.ERROR, tag, msg, t)
    @JvmStatic @JvmOverloads fun debug(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.DEBUG, tag, msg, t)
    @JvmStatic @JvmOverloads fun info(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.INFO, tag, msg, t)
    @JvmStatic @JvmOverloads fun warn(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.WARN, tag, msg, t)
    @JvmStatic @JvmOverloads fun error(tag: String?, msg: String?, t: Throwable? = null) = Logger.println(Log.ERROR, tag, msg, t)

    /**
     * Sets the same switch as Logger.enableDebug, affecting only debug and verbose logcat lines.
     */
    @JvmStatic fun setEnabled(enable: Boolean) {
        Logger.isEnabled = enable
    }
}
