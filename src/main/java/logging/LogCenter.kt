package logging

import android.app.Application

/** Holds the application and the diagnosis listener that [Logger3.init] installs. */
class LogCenter {
    companion object {
        lateinit var application: Application
        internal var listener: DiagnosisListener? = null

        fun getLogger(): DiagnosisLogger? = listener?.logger
    }
}
