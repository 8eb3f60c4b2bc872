/*
 * Checks for a hot-fix patch at most once per day, downloads it into the app's external files
 * directory, and installs it. checkNewHotFixPatch runs on the IO dispatcher, claims the shared
 * installing flag, requests patch info and downloads the patch. On a successful download it hands
 * off to loadPatchFromScopeStorage. Each failure path calls setCheckInstallPatchDone, which
 * records the check time in preferences and releases the flag. Together, the flag and the stored
 * timestamp stop checks from overlapping or repeating within a day.
 */
package com.misadex.ipspace.tinker

import com.wx.desktop.common.hotfix.PatchHotfixUtil
import com.wx.desktop.common.util.PatchVersionUtil
import com.wx.desktop.core.util.ContextUtil
import hotfix.HotfixPatchChecker
import app.datastore.PreferenceUtil
import log.Loggable
import logging.Logger
import patchloader.PatchLoader
import storage.StorageUtil
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object TinkerPatchManager : HotfixPatchChecker, Loggable, CoroutineScope by CoroutineScope(Dispatchers.IO) {

    private const val TAG = "TinkerPatchManager"
    /**
     * True from when a check claims it until setCheckInstallPatchDone clears it; after a
     * successful install it stays true for the rest of the process.
     */
    private val installing = AtomicBoolean(false)

    /** Day milliseconds */
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    private const val PATCH_FILE_NAME = "ipspace_app.patch"
    private const val KEY_PATCH_CHECK_NEW_TS = "TINKER_PATCH_CHECK_NEW_TS"

    /**
     * Saves scriptVersion once installPatch is reached, whatever its return value.
     */
    private fun loadPatchFromScopeStorage(scriptVersion: Long) {
        if (!StorageUtil.isSdCardAvailable()) {
            Logger.e(TAG, "loadPatchFromScopeStorage: sd card not available.")
            setCheckInstallPatchDone()
            return
        }

        val outputFileStr = File(ContextUtil.getContext().getExternalFilesDir(null), PATCH_FILE_NAME).absolutePath

        if (!File(outputFileStr).exists()) {
            Logger.e(TAG, "loadPatchFromScopeStorage: patch file not exist????")
            setCheckInstallPatchDone()
            return
        }

        Logger.i(TAG, "install patch $outputFileStr")

        val loadRet = PatchLoader.with(ContextUtil.getContext()).getPatchInstaller().installPatch(outputFileStr)
        PatchVersionUtil.saveScriptVersion(scriptVersion)
        // On success the flag is left set; otherwise the check is marked done right away
        if (loadRet != 0) {
            setCheckInstallPatchDone()
        }
    }

    /**
     * Failures also call this, so a failed check still waits a full day before it retries.
     */
    fun setCheckInstallPatchDone() {
        Logger.i(TAG, "setCheckInstallPatchDone: ")
        PreferenceUtil.putLong(KEY_PATCH_CHECK_NEW_TS, System.currentTimeMillis())
        installing.set(false)
    }

    override fun checkNewHotFixPatch() {
        // A quick check before launching; the real claim is the getAndSet below.
        if (installing.get()) return
        launch {
            // 不要频繁请求接口
            val lastCheck = PreferenceUtil.getLong(KEY_PATCH_CHECK_NEW_TS, 0L)
            // With no stored timestamp, lastCheck is 0, so the difference exceeds 86,400,000 ms
            // and the check goes ahead; getAndSet lets only one concurrent caller through.
            if (System.currentTimeMillis() - lastCheck > DAY_MILLIS && !installing.getAndSet(true)) {
                Logger.i(TAG, "checkNewHotFixPatch")
            } else {
                return@launch
            }

            try {
                val pkgInfo = PatchHotfixUtil.requestPatchInfo(0) ?: run {
                    Logger.i(TAG, "patch info is null")
                    setCheckInstallPatchDone()
                    return@launch
                }
                PatchHotfixUtil.downloadPatch(pkgInfo, PATCH_FILE_NAME).onSuccess {
                    loadPatchFromScopeStorage(pkgInfo.getScriptVersion())
                }.onFailure {
                    Logger.w(TAG, "checkNewHotFixPatch failed: $it")
                    setCheckInstallPatchDone()
                }.start()
            } catch (e: Throwable) {
                // Reached when the request or download calls throw; releasing the flag here stops
                // it from staying set.
                Logger.w(TAG, "checkNewHotFixPatch: ", e)
                setCheckInstallPatchDone()
            }
        }
    }
}
