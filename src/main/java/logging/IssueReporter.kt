package logging

/**
 * Reports an issue: a message with an optional throwable or data (e.g. a Bundle) and category.
 * By default the issue is logged as an error line, so it reaches the diagnosis panel too.
 */
interface IssueReporter {
    fun report(msg: String?, extra: Any?, category: String?) {
        val text = if (extra == null || extra is Throwable) "$msg" else "$msg, data=$extra"
        Logger.e(category ?: "IssueReporter", text, extra as? Throwable)
    }

    fun report(msg: String?, extra: Any? = null) = report(msg, extra, null)
    fun reportIssue(msg: String?) = report(msg)
    fun trackIssue(msg: String?) = report(msg)
    fun onIssueReport(msg: String?) = report(msg)
    fun issue(msg: String?, t: Throwable?) = report(msg, t)
    fun recordException(msg: String?, t: Throwable?) = report(msg, t)
    fun reportWithThrowable(msg: String?, t: Throwable?) = report(msg, t)
    fun reportError(msg: String?, t: Throwable?, category: String? = null) = report(msg, t, category)
    fun reportException(msg: String?, t: Throwable?, category: String? = null) = report(msg, t, category)
    fun reportMessage(msg: String?, extra: Any?) = report(msg, extra)
}
