package app.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/**
 * Probes a URL when the home page fails to load, to tell a dead network from a failing server.
 */
object NetworkDiagnosticTool {

    private const val TIMEOUT_MS = 5000

    /**
     * Requests [url] and returns (HTTP status, message); a request that fails returns -1 and the
     * error text.
     */
    suspend fun diagnoseNetwork(url: String): Pair<Int, String> = withContext(Dispatchers.IO) {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.instanceFollowRedirects = false
            Pair(conn.responseCode, conn.responseMessage ?: "")
        } catch (e: Exception) {
            Pair(-1, e.toString())
        } finally {
            conn?.disconnect()
        }
    }
}
