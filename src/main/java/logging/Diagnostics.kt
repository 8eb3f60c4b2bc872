package logging

/** Hands out the app's [Logger] under the name Diagnostics. */
object Diagnostics {
    @JvmField val logger: Logger = Logger
    val issueReporter: IssueReporter get() = Logger.issueReporter
}
