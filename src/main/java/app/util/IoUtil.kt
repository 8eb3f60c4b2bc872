package app.util

import java.io.Closeable

object IoUtil {
    /** Closes [c] when it is not null; an error while closing is ignored. */
    @JvmStatic
    fun closeQuietly(c: Closeable?) {
        try {
            c?.close()
        } catch (ignored: Exception) {
        }
    }
}
