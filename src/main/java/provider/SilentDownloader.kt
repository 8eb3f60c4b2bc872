/*
 * Declares the operations of the silent role-resource downloader: pausing and resuming downloads,
 * unzipping finished items, handling screen-off and resource update lists, and switching or
 * querying silent-download state. The set and query methods answer through a String callback, not
 * a return value.
 */
package provider

import app.download.DownloadItem
import com.wx.desktop.api.bathmos.model.ResUpdateDetail

/**
 * Silent download of role resources while the screen is off (implemented by SilentDownloadManager).
 */
interface SilentDownloader {
    fun continueDownload()
    fun pauseAllDownload()
    fun unzipFilesForDownloadItems(downloadItems: List<DownloadItem>)
    fun downloadCommonRes(param: String, callback: (String) -> Unit)
    fun handleScreenOff()
    fun stopDownloaderService(reason: String)
    fun isDownloadAllowed(isScreenOff: Boolean): Boolean
    fun handleResList(updateList: List<ResUpdateDetail>)
    fun setSilentDownloadOpen(isOpen: Boolean)
    fun setSilentDownloadState(param: String, callback: (String) -> Unit)
    fun getSilentDownloadState(callback: (String) -> Unit)
    fun getLimitationState(callback: (String) -> Unit)
}
