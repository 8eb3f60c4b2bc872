package pushbean

/** The platform a registration succeeded on and the reg id it gave. */
data class PushPlatformInfo(val platformName: String, val regId: String)
