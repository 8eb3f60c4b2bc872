package logging

/** Hands out the app's [Logger] under the name AppGlobals. */
object AppGlobals {
    @JvmField val logger: Logger = Logger
}
