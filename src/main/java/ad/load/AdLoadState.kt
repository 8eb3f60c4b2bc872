/*
 * Models an ad's load lifecycle as a sealed set of states; isDone counts only Closed, Error and
 * Dismissed as finished, never Skipped.
 */
package ad.load

sealed class AdLoadState {
    object Idle : AdLoadState()
    object Loading : AdLoadState()
    object Pending : AdLoadState()
    data class Loaded(val adObject: Any) : AdLoadState()
    data class Error(val e: Throwable) : AdLoadState()
    object Closed : AdLoadState()
    object Skipped : AdLoadState()
    object Dismissed : AdLoadState()

    fun isDone() = this is Closed || this is Error || this is Dismissed
}
