package app.util

import android.opengl.GLES20
import android.opengl.GLU

/** Reads the pending GL error for a log line. */
object GlErrorChecker {
    @JvmStatic
    fun glErrorMessage(): String {
        val error = GLES20.glGetError()
        return if (error == GLES20.GL_NO_ERROR) "no gl error" else "gl error $error ${GLU.gluErrorString(error)}"
    }
}
