/*
 * Reads the installed version for a patch type, asks the HTTP API for a newer patch and keeps the
 * reply only if isPatchValid accepts it. createDownloader then turns an accepted patch into a
 * HotfixPatchDownloader. The lookups run on Dispatchers.IO, and any failure yields null instead of
 * an exception.
 */
package com.wx.desktop.common.hotfix

import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.util.OAIDUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import com.wx.desktop.core.util.ContextUtil
import app.datastore.PreferenceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3

private const val TAG = "PatchHotfixUtil"

object PatchHotfixUtil {

    private fun isPatchValid(patchInfo: HotfixPatchInfo, installedVer: Long): Boolean {
        // With installed version 5, a reply with scriptVersion 6, a positive size and a non-blank
        // url and md5 is accepted; a scriptVersion of 5 is rejected as not newer.
        val valid = !patchInfo.scriptUrl.isBlank()
                && !patchInfo.md5.isBlank()
                && patchInfo.size > 0
                && patchInfo.scriptVersion > installedVer
        Logger3.i(TAG, "check patch update valid? $valid, patch: $patchInfo, installed ver: $installedVer")
        return valid
    }

    suspend fun checkPatchUpdate(type: Int): HotfixPatchInfo? {
        return withContext(Dispatchers.IO) {
            Logger3.d(TAG, "check patch update type $type")
            // The type selects where the installed version is stored; an unknown type returns null
            // before any network request is made.
            val installedVer = when (type) {
                0 -> SpUtils.getTinkerPatchInstalledVer()
                1 -> IWallpaperApi.get().getScriptVersion()
                2 -> PreferenceUtil.getLong("PENDANT_SCRIPT_VERSION", 0)
                3 -> OAIDUtil.getOaidCertVersion()
                else -> {
                    Logger3.e(TAG, "no type $type")
                    return@withContext null
                }
            }
            try {
                val patchInfoResp = ContextUtil.getInitializer().httpApi
                    .getHotfixPatchUpdate(installedVer, type)
                if (isPatchValid(patchInfoResp, installedVer)) {
                    return@withContext patchInfoResp
                }
            } catch (e: Exception) {
                Logger3.e(TAG, "checkPatchUpdate failed", e)
            }
            return@withContext null
        }
    }

    /**
     * Only the url and md5 are passed on; size and version are not checked again by the
     * downloader.
     */
    fun createDownloader(
        info: HotfixPatchInfo,
        fileName: String
    ) = HotfixPatchDownloader(
        info.scriptUrl,
        fileName,
        info.md5,
    )
}
