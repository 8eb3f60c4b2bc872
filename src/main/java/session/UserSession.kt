package session

/**
 * Screen state of this session as the pendant process has seen it (ScreenStatusReceiver): whether the
 * screen is on but still locked, and whether it went off since the flag was last cleared.
 */
object UserSession {
    @JvmStatic
    @Volatile
    var screenOnLocked: Boolean = false

    @JvmStatic
    @Volatile
    var screenOffOccurred: Boolean = false
}
