package ad

/**
 * What a shown ad reports, in order: Loading, then Success (the ad object) or Error, then Shown /
 * Visible / Clicked, and Closed at the end.
 */
sealed class AdResult {
    object Loading : AdResult()
    data class Success(val ad: Any?) : AdResult()
    data class Error(val e: Throwable) : AdResult()
    object Shown : AdResult()
    object Visible : AdResult()
    object Clicked : AdResult()
    object Closed : AdResult()
}
