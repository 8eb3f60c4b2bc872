package logging

/** The [Logger] of the app's start; [processId] marks the lines a [DefaultLogger] writes. */
object AppLogger : Logger() {
    @JvmField val logger: Logger = this
    @JvmField val log: Logger = this
    @JvmField val singleton: Logger = this

    var processId: String = ""

    val issueReporter: IssueReporter get() = Logger.issueReporter

    fun log(tag: String?, msg: String?) = i(tag, msg)
}
