/*
 * Callbacks for one download, keyed by its id. Progress and cancel default to doing nothing, and
 * priority defaults to 1.
 */
package download

interface DownloadListener {

    fun onSuccess(downloadId: String)

    fun onError(downloadId: String, errorMessage: String, errorCode: Int)

    fun onProgress(downloadId: String, progress: Double, downloadedBytes: Long) {}

    fun onCancel(downloadId: String) {}

    fun getPriority(): Int = 1
}
