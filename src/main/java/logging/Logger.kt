package logging

import android.content.Context
import android.util.Log

/**
 * The app's logger: every level call goes to the installed [LogDelegate] (logcat through
 * android.util.Log, or a [DefaultLogger] once it takes over); error lines also reach the
 * diagnosis listener installed by [Logger3.init].
 */
open class Logger {
    @JvmOverloads fun v(tag: String?, msg: String?, t: Throwable? = null) = println(Log.VERBOSE, tag, msg, t)
    @JvmOverloads fun d(tag: String?, msg: String?, t: Throwable? = null) = println(Log.DEBUG, tag, msg, t)
    @JvmOverloads fun i(tag: String?, msg: String?, t: Throwable? = null) = println(Log.INFO, tag, msg, t)
    @JvmOverloads fun w(tag: String?, msg: String?, t: Throwable? = null) = println(Log.WARN, tag, msg, t)
    @JvmOverloads fun e(tag: String?, msg: String?, t: Throwable? = null) = println(Log.ERROR, tag, msg, t)
    @JvmOverloads fun debug(tag: String?, msg: String?, t: Throwable? = null) = println(Log.DEBUG, tag, msg, t)
    @JvmOverloads fun info(tag: String?, msg: String?, t: Throwable? = null) = println(Log.INFO, tag, msg, t)
    @JvmOverloads fun warn(tag: String?, msg: String?, t: Throwable? = null) = println(Log.WARN, tag, msg, t)
    @JvmOverloads fun error(tag: String?, msg: String?, t: Throwable? = null) = println(Log.ERROR, tag, msg, t)

    fun flush() = delegate.flush()

    internal fun println(priority: Int, tag: String?, msg: String?, t: Throwable?) {
        val tagText = tag ?: ""
        delegate.write(priority, tagText, if (t == null) "$msg" else "$msg\n${Log.getStackTraceString(t)}")
        if (priority >= Log.ERROR) LogCenter.listener?.onError(tagText, msg, t)
    }

    companion object : Logger() {
        @JvmField val INSTANCE: Logger = this
        @JvmField val Instance: Logger = this
        @JvmField val instance: Logger = this
        @JvmField val log: Logger = this
        @JvmField val printer: Logger = this
        @JvmField val Logger2: Logger = this

        /** Where lines are written; replaced by a [DefaultLogger] once the user agreed. */
        var delegate: LogDelegate = LogDelegate()
            set(value) {
                field.flush()
                field = value
            }

        /** Receives issue reports; the default logs them as error lines. */
        var issueReporter: IssueReporter = object : IssueReporter {}

        /** The logcat switch for debug and verbose lines (info and above always go to logcat). */
        var isEnabled = true

        fun enableDebug(enable: Boolean) {
            isEnabled = enable
        }

        val context: Context get() = LogCenter.application
        val appContext: Context get() = LogCenter.application

        /** Passes every report to whichever [issueReporter] is installed at the time. */
        internal val currentReporter: IssueReporter = object : IssueReporter {
            override fun report(msg: String?, extra: Any?, category: String?) = issueReporter.report(msg, extra, category)
        }
    }
}
