package logging

/** Hands out the app's [Logger] under the name LogUtil. */
object LogUtil {
    @JvmField val logger: Logger = Logger
}
