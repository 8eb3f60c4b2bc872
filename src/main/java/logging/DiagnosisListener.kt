package logging

/** Installed by [Logger3.init]: hands every error line to its [DiagnosisLogger]. */
class DiagnosisListener(val logger: DiagnosisLogger) {
    fun onError(tag: String, msg: String?, throwable: Throwable?) = logger.logError(tag, msg, throwable)
}
