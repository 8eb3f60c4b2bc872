/*
 * Wraps an action so that calls are ignored while the last launched job still runs; the shared job
 * reference holds that state and can be shared between instances.
 */
package com.misadex.ipspace.login.utils

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ClickDebounceAction(
    private val job: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val destinationFunction: () -> Unit,
    private val intervalMs: Long
) : () -> Unit {
    override fun invoke() {
        if (job.element?.isCompleted == false) return
        // The job runs the action and then waits intervalMs, so clicks inside that window are
        // dropped.
        job.element = scope.launch {
            destinationFunction()
            delay(intervalMs)
        }
    }
}
