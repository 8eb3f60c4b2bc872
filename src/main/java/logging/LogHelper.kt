package logging

/** Hands out the app's [Logger] under the name LogHelper. */
object LogHelper {
    @JvmField val logger: Logger = Logger
}
