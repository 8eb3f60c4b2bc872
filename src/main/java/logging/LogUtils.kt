package logging

/** Hands out the app's [Logger] under the name LogUtils. */
object LogUtils {
    @JvmField val Logger: logging.Logger = logging.Logger
}
