package logging

/** Hands out the app's [Logger] under the name AppLog. */
object AppLog {
    @JvmField val logger: Logger = Logger
    @JvmField val log: Logger = Logger
    val issueReporter: IssueReporter get() = Logger.issueReporter
}
