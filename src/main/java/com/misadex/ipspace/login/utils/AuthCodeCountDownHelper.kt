/*
 * Runs one app-wide countdown on the Default dispatcher and reports each remaining second to a
 * single registered callback on the Main dispatcher. A new launch always cancels the previous job
 * first. With restart false, it resumes from the stored count instead of 60. The count is read and
 * written under this object's lock.
 */
package com.misadex.ipspace.login.utils

import androidx.compose.runtime.internal.StabilityInferred
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

@StabilityInferred(parameters = 0)
object AuthCodeCountDownHelper : CoroutineScope {

    private val scope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var countDownJob: Job? = null


    @Volatile
    private var countDownSeconds = 60

    private var callback: ((Int) -> Unit)? = null

    fun cancelCurrent() {
        Logger.log.d("PhoneLoginManager_AuthCodeCountDown", "cancelCurrent: count down")
        synchronized(this) {
            countDownJob?.cancel()
            countDownSeconds = 60
        }
        // Only clears the callback if the same function is still registered, compared with ==.
        callback?.let { removeCallback(it) }
    }

    fun removeCallback(callback: (Int) -> Unit) {
        if (this.callback == callback) {
            this.callback = null
        }
    }

    fun isCounting(): Boolean {
        // True only while the stored count is below 60. On a fresh start the first tick stores 60,
        // so this stays false until the second tick stores 59.
        return countDownSeconds < 60
    }

    fun launchSendAuthCountDown(restart: Boolean, block: (current: Int) -> Unit) {
        synchronized(this) {
            countDownJob?.cancel()
            if (restart) {
                countDownSeconds = 60
            }
        }
        callback = block
        Logger.log.i("PhoneLoginManager_AuthCodeCountDown", "authCountDown start from $countDownSeconds")
        countDownJob = launch {
            // Tick once per second, reporting the remaining seconds on the main thread
            for (i in countDownSeconds downTo 0) {
                synchronized(this@AuthCodeCountDownHelper) {
                    // Checking isActive under the same lock used by cancel keeps a cancelled job
                    // from overwriting the reset value of 60.
                    if (!isActive) return@launch
                    countDownSeconds = i
                }
                callback?.let { cb ->
                    withContext(Dispatchers.Main) {
                        cb.invoke(i)
                    }
                }
                delay(1000L)
            }
            // After 0 is reported and one more second passes, the count goes back to 60, but only
            // if the job was not cancelled.
            synchronized(this@AuthCodeCountDownHelper) {
                if (isActive) countDownSeconds = 60
            }
        }
    }

}
