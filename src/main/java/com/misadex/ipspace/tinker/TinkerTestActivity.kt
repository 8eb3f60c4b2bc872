/*
 * A test screen for Tinker hot-fix patches, driven by the buttons wired in onCreate. It can
 * download a patch, either from the URL typed in the edit field or from online patch info, and
 * install it through TinkerManager. It can also clean applied patches, load native libraries, kill
 * the app's processes, and show patch status in a dialog. Download and install share the file name
 * "ipspace_app.patch", which installPatch looks up in the app's external files directory. A
 * successful download calls installPatch on its own. Coroutines run on the main dispatcher through
 * the activity's own scope.
 */
package com.misadex.ipspace.tinker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Process
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.misadex.ipspace.R
import com.tencent.tinker.loader.shareutil.ShareConstants
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals
import com.wx.desktop.common.hotfix.HotfixPatchDownloader
import com.wx.desktop.common.hotfix.PatchHotfixUtil
import com.wx.desktop.common.util.CommonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.LibraryLoader
import logging.Logger
import patch.TinkerManager
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope by handing back the context of scope, so the bare launch calls inside
 * the activity start on the main thread.
 */
class TinkerTestActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Bound to Dispatchers.Main, so every coroutine launched from this activity starts on the UI
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)


    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Assigned in onCreate after setContentView. downloadBetaPatch reads it, so that method only
     * works once onCreate has run.
     */
    private lateinit var downloadUrlEdit: EditText

    /**
     * Picks the download source by the edit field: non-blank text is used as a direct URL, and
     * blank text falls back to the online patch info fetched with argument 0. Both paths hand
     * installPatch to onSuccess, so install follows the download without another click.
     */
    private fun downloadBetaPatch() {
        launch {
            try {
                if (downloadUrlEdit.text.isNotBlank()) {
                    Logger.i(TAG, "download test patch, url: ${downloadUrlEdit.text}")
                    val downloadUrl = downloadUrlEdit.text.toString()
                    // This name must match the one in installPatch, or the downloaded file will
                    // not be found for install.
                    val patchName = "ipspace_app.patch"
                    HotfixPatchDownloader(downloadUrl, patchName, "")
                        .build()
                        .onSuccess {
                            installPatch()
                        }
                        .onError {
                            throw Exception(it)
                        }
                        .start()

                } else {
                    Logger.i(TAG, "download online patch")
                    val patchInfo = PatchHotfixUtil.fetchOnlinePatchInfo(0)
                    // When fetchOnlinePatchInfo returns null, no download is started, but the code
                    // still goes on to show the "download started" toast below.
                    patchInfo?.let {
                        PatchHotfixUtil.downloadPatch(patchInfo, "ipspace_app.patch")
                            .onSuccess {
                                installPatch()
                            }
                            .onError {
                                throw Exception(it)
                            }
                            .start()
                    }
                }
                // Reached on either branch as soon as the download has been set up and started,
                // not when it finishes.
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        applicationContext,
                        "开始下载补丁，下载后自动执行， 请勿退出此界面。",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (error: Throwable) {
                Logger.e(TAG, "downloadBetaPatch: ", error)
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        applicationContext,
                        "下载补丁出错：${error.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Builds the path from getExternalFilesDir(null) plus the shared patch name and passes it to
     * the patch manager. The returned Int is compared with ShareConstants.ERROR_PATCH_OK. On OK
     * the request is accepted and the patch runs later; any other value is shown raw in the toast.
     */
    private fun installPatch() {
        val patchName = "ipspace_app.patch"
        val file = File(applicationContext.getExternalFilesDir(null), patchName)
        val absolutePath = file.absolutePath
        // A missing file stops here with a toast, and install is never called.
        if (!File(absolutePath).exists()) {
            Toast.makeText(applicationContext, "patch file not exist", Toast.LENGTH_LONG).show()
        } else {
            Logger.i(TAG, "install patch $absolutePath")
            val ret: Int =
                TinkerManager.getInstance(applicationContext).patchManager.install(absolutePath)
            if (ret == ShareConstants.ERROR_PATCH_OK) {
                Toast.makeText(applicationContext, "补丁任务稍后自动执行", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(applicationContext, "补丁异常:$ret", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun onDownloadBetaClick(v: View) {
        downloadBetaPatch()
    }

    private fun onInstallClick(v: View) {
        installPatch()
    }

    /**
     * Loads the native libraries through LibraryLoader with the "armeabi" ABI first, then loads
     * stlport_shared through the system loader.
     */
    private fun onInitClick(v: View) {
        LibraryLoader.load(applicationContext, "armeabi")
        System.loadLibrary("stlport_shared")
    }

    /**
     * Resets the stored patch version to 0 before asking TinkerManager to clean, so the saved
     * version no longer points at the removed patch.
     */
    private fun onCleanClick(v: View) {
        CommonUtils.savePatchVersion(0L)
        TinkerManager.getInstance(applicationContext).clean()
        Logger.d(TAG, "cleanPatch: done")
    }

    /**
     * Other processes are killed first, because killing this process first would end execution
     * before the second call.
     */
    private fun onKillProcessClick(v: View) {
        ShareTinkerInternals.killAllOtherProcess(applicationContext)
        Process.killProcess(Process.myPid())
    }


    private fun onInfoClick(v: View) {
        showPatchInfo()
    }

    /**
     * The loaded branch reads TINKER_ID and patchMessage from the patch's packageConfig and adds
     * the ROM space. The unloaded branch reads TINKER_ID from the manifest instead. Each entry
     * passes "\n" through a trailing %s, which puts it on its own line.
     */
    private fun showPatchInfo() {
        val manager = TinkerManager.getInstance(applicationContext)
        val patchInfo = StringBuilder()
        if (manager.isLoaded) {
            patchInfo.append(String.format("[patch is loaded] %s", "\n"))
            patchInfo.append(String.format("[buildConfig TINKER_ID] %s %s", TinkerBuildConfig.TINKER_ID, "\n"))
            patchInfo.append(String.format("[buildConfig BASE_TINKER_ID] %s %s", BaseBuildInfo.buildCommitId,
                    "\n"
            ))
            patchInfo.append(
                    String.format("[TINKER_ID] %s %s",
                            manager.packageConfig["TINKER_ID"], "\n"
                    )
            )
            patchInfo.append(
                    String.format("[packageConfig patchMessage] %s %s",
                            manager.packageConfig["patchMessage"], "\n"
                    )
            )
            // %d requires romSpace to be an integral type; a non-integral value would make
            // String.format throw.
            patchInfo.append(String.format("[TINKER_ID Rom Space] %d k %s", manager.romSpace, "\n"))
        } else {
            patchInfo.append(String.format("[patch is not loaded] %s", "\n"))
            patchInfo.append(String.format("[buildConfig TINKER_ID] %s %s", TinkerBuildConfig.TINKER_ID, "\n"))
            patchInfo.append(String.format("[buildConfig BASE_TINKER_ID] %s %s", BaseBuildInfo.buildCommitId,
                    "\n"
            ))
            patchInfo.append(
                    String.format("[TINKER_ID] %s %s",
                            ShareTinkerInternals.getManifestTinkerID(applicationContext), "\n"
                    )
            )
        }
        val tv = TextView(this@TinkerTestActivity)
        tv.text = patchInfo
        tv.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tv.setTextColor(Color.BLACK)
        tv.typeface = Typeface.MONOSPACE
        val padding = 32
        // setPadding takes raw pixels, so 32 is not scaled for screen density, unlike the 16dip
        // text size above.
        tv.setPadding(padding, padding, padding, padding)

        val dialog = AlertDialog.Builder(this@TinkerTestActivity)
        dialog.setCancelable(true)
        dialog.setView(tv)
        dialog.create()
            .show()
    }

    /**
     * The layout must be set before any findViewById call. Listeners use method references, so
     * each button runs the matching private handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tinker_main)

        // Only logged, for diagnostics; the result does not change how the screen behaves.
        val runing = ShareTinkerInternals.isArkHotRuning()
        Logger.d(TAG, "ARK HOT Running status = $runing")
        Logger.d(TAG, "i am on onCreate classloader:" + TinkerTestActivity::class.java.classLoader)
        findViewById<View>(R.id.tinker_beta_download).setOnClickListener(::onDownloadBetaClick)
        downloadUrlEdit = findViewById(R.id.patch_url)
        findViewById<Button>(R.id.tinker_install).setOnClickListener(::onInstallClick)
        findViewById<Button>(R.id.tinker_init).setOnClickListener(::onInitClick)
        findViewById<Button>(R.id.tinker_clean).setOnClickListener(::onCleanClick)

        findViewById<Button>(R.id.tinker_kill_process).setOnClickListener(::onKillProcessClick)
        findViewById<Button>(R.id.tinker_info).setOnClickListener(::onInfoClick)


    }

    companion object {

        private const val TAG = "TinkerTestActivity"

        /**
         * Opens this screen from any Activity with an explicit Intent and no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TinkerTestActivity::class.java))
        }

    }
}
