/*
 * Adds one throwable to another's suppressed list, calling Throwable.addSuppressed directly when
 * the SDK level is 19 or higher and otherwise falling back to the parent helper. The SDK level is
 * read by reflection once, on first access to SdkVersion.
 */
package app.compat

import app.exception.SuppressedExceptionHelper

open class ThrowableCompat : SuppressedExceptionHelper() {

    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkVersion = SdkVersion.sdkVersion
        // An unknown level, as on a plain JVM without android.os.Build, counts as new enough.
        return sdkVersion == null || sdkVersion >= version
    }

    override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressedSafely(cause, exception)
        }
    }

    // SDK_INT of the running system read by reflection; null when it can't be read or isn't positive
    private object SdkVersion {
        @JvmField
        val sdkVersion: Int? = run {
            val version = try {
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
            } catch (e: Throwable) {
                null
            }
            if (version != null && version > 0) version else null
        }
    }
}
