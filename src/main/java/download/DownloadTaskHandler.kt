/*
 * Turns the events of one download into listener callbacks and keeps the shared running count in
 * step. Error, completion and pause each give back a running slot in downloadingCount and then
 * call checkAndExecuteWait, so a queued task can start. cancel also removes the task from the
 * shared map and the wait queue. The paused flag records whether the task holds a slot right now,
 * so that cancel does not give one back twice.
 */
package download

import com.misadex.download.data.DownloadError
import com.misadex.download.logic.addNonNegative
import com.misadex.download.logic.core.DownloadTask
import logging.Logger3
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger

class DownloadTaskHandler(
    private val downloadId: String,
    private val downloadTaskMap: ConcurrentHashMap<String, DownloadTask>,
    private val waitQueue: ConcurrentLinkedDeque<DownloadTask>,
    var listener: DownloadListener?,
    private val downloadingCount: AtomicInteger,
    private val checkAndExecuteWait: () -> Unit,
) {

    companion object {
        private const val TAG = "DownloadTaskEventHandler"
    }

    /** True after onPause or while the task waits in the queue, until it starts: no running slot. */
    @Volatile
    private var paused = false

    fun removeListener() {
        Logger3.Logger2.i(TAG, "downloadListener removed. $downloadId")
        listener?.onCancel(downloadId)
        listener = null
    }

    fun onProgress(progressValue: Double, downloadedLength: Long) {
        listener?.onProgress(downloadId, progressValue, downloadedLength)
    }

    fun onError(errorMessage: String, errorCode: Int) {
        Logger3.Logger2.e(TAG, "onError downloadId = $downloadId, download error, errorMessage = $errorMessage, errorCode = $errorCode")
        listener?.onError(downloadId, errorMessage, errorCode)
        downloadingCount.addNonNegative(-1)
        checkAndExecuteWait()
    }

    fun onComplete() {
        Logger3.Logger2.i(TAG, "download onComplete downloadId = ${downloadId}, ${listener}")
        listener?.onSuccess(downloadId)
        downloadingCount.addNonNegative(-1)
        checkAndExecuteWait()
    }

    fun onPause() {
        Logger3.Logger2.i(TAG, "onPause downloadId = $downloadId, download pause")
        paused = true
        downloadingCount.addNonNegative(-1)
        checkAndExecuteWait()
    }

    fun cancel() {
        Logger3.Logger2.i(TAG, "downloadId = $downloadId, download cancel")
        val removed = downloadTaskMap.remove(downloadId)
        if (removed != null) {
            waitQueue.remove(removed)
        }
        listener?.onError(downloadId, "download cancel", DownloadError.UNKNOWN_ERROR.code)
        // A paused or pending task has already given up its slot, or never took one. Decrementing
        // again would make the running count too low.
        if (!paused) {
            downloadingCount.addNonNegative(-1)
        }
        // The listener gets onCancel here after the onError above and is then dropped, so later
        // events reach no one.
        removeListener()
        checkAndExecuteWait()
    }

    /**
     * Clears paused, so that a later cancel gives back a running slot again.
     */
    fun reset() {
        paused = false
    }

    /** The task waits in the queue for a free slot or a network. */
    fun onPending() {
        Logger3.Logger2.i(TAG, "onPending downloadId = $downloadId, waiting")
        paused = true
    }


}
