package logging

/** Hands out the app's [Logger] under the name Logs. */
object Logs {
    @JvmField val logger: Logger = Logger
    val issueReporter: IssueReporter get() = Logger.issueReporter
}
