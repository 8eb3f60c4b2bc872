/*
 * A Logger itself, so its level methods write through the shared delegate; its fields are aliases
 * of itself or of the forwarding reporter. init must run before application, context or appContext
 * is read, since LogCenter.application is lateinit and throws until set.
 */
package logging

import android.app.Application
import android.content.Context

/** The [Logger] under the name most callers use; [init] installs the diagnosis listener. */
object Logger3 : Logger() {
    @JvmField val Companion: Logger = this
    @JvmField val logger: Logger = this
    @JvmField val log: Logger = this
    @JvmField val LOG: Logger = this
    @JvmField val I: Logger = this
    @JvmField val instance: Logger = this
    @JvmField val local: Logger = this
    @JvmField val Logger2: Logger3 = this
    @JvmField val reporter: IssueReporter = Logger.currentReporter
    @JvmField val errorReporter: IssueReporter = Logger.currentReporter
    @JvmField val Tracker: IssueReporter = Logger.currentReporter
    @JvmField val remote: IssueReporter = Logger.currentReporter

    /**
     * Both properties read and write the Logger companion's fields, so a change here affects every
     * alias.
     */
    var issueReporter: IssueReporter by Logger.Companion::issueReporter
    var delegate: LogDelegate by Logger.Companion::delegate

    var application: Application
        get() = LogCenter.application
        set(value) {
            LogCenter.application = value
        }
    val appContext: Context get() = LogCenter.application
    val context: Context get() = LogCenter.application

    /** Keeps the application and hands error lines to [listener]; a non-null [reporter] takes the issue reports. */
    fun init(app: Application, listener: DiagnosisListener?, reporter: IssueReporter?) {
        LogCenter.application = app
        LogCenter.listener = listener
        // A null reporter keeps the one already installed instead of clearing it.
        if (reporter != null) Logger.issueReporter = reporter
    }

    fun setEnabled(enable: Boolean) {
        Logger.isEnabled = enable
    }

    /**
     * Same flag as setEnabled.
     */
    fun setLogcatEnabled(enable: Boolean) {
        Logger.isEnabled = enable
    }

    /**
     * Tag and message are joined with a space; a null one appears as "null".
     */
    fun reportError(tag: String?, msg: String?, t: Throwable?) = issueReporter.report("$tag $msg", t)
}
