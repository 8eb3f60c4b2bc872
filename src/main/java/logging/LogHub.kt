package logging

/** Hands out the app's [Logger] under the name LogHub. */
object LogHub {
    @JvmField val logger: Logger = Logger
    val issueReporter: IssueReporter get() = Logger.issueReporter
}
