package util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

/** Cancels the scope's job (if it has one) with the given cause. */
fun CoroutineScope.cancelScope(cause: CancellationException? = null) {
    coroutineContext[Job]?.cancel(cause)
}
