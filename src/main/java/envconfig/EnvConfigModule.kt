package envconfig

import app.config2.EnvConfig
import java.util.Locale

/**
 * The server environment (route "/env/envConfigModule"). The server's base URL is the setting
 * "ipspace.server" (a system property, set by the start command and the tests to the server on
 * this machine); without it the release server is used. Every address is a path under that base.
 */
class EnvConfigModule : EnvConfig {

    private val server: String = System.getProperty(SERVER_SETTING)?.let { if (it.endsWith("/")) it else "$it/" }
        ?: RELEASE_SERVER

    override val isDebugEnv: Boolean
        get() = server != RELEASE_SERVER

    override val envIndex: String
        get() = if (isDebugEnv) "test" else "release"

    override val host: String
        get() = server

    override val apiBaseUrl: String
        get() = server

    override val h5Url: String
        get() = server + "h5/"

    override val cdnUrl: String
        get() = server + "cdn/"

    override val webSocketUrl: String
        get() = server + "ws/"

    override val logUrl: String
        get() = server + "log/"

    /** The H5 home page for the current language (in the path: the home adds its own query). */
    override val channel: String
        get() = h5Url + Locale.getDefault().toLanguageTag() + "/index.html"

    companion object {
        const val SERVER_SETTING = "ipspace.server"
        private const val RELEASE_SERVER = "https://api.ipspace.example/"
    }
}
