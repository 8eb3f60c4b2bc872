package logging

/** Collects error lines for the diagnosis page (implemented by com.quamerel.diagnosis.DiagnosisPanel). */
interface DiagnosisLogger {
    fun setListener(listener: (() -> Unit)?)
    fun getErrorInfos(): MutableList<String>
    fun logError(tag: String, msg: String?, throwable: Throwable?)
}
