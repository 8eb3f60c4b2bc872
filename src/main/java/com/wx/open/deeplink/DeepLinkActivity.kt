/*
 * Handles deep links: it reads the path from the incoming intent's URI and sends it through a
 * terms/consent dialog before acting on it. Once the user agrees, or had agreed before, the path
 * is routed to one of three handlers: set a pending wallpaper, open a page, or run an internal
 * action. Each handler ends by finishing the activity. The wallpaper work runs in the app-wide
 * scope and is tracked in a job that onDestroy cancels. The log export runs in the activity's own
 * Main-dispatcher scope.
 */
package com.wx.open.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.quamerel.diagnosis.DiagnosisPanel
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.common.util.ScopeStorageManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.base.view.AbstractActivity
import com.wx.desktop.core.util.ContextUtil
import com.wx.open.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3
import runtime.AppRuntime
import container.AppContainer
import com.wx.desktop.api.bathmos.BathmosListener
import com.wx.desktop.api.bathmos.IBathmosApiProvider

class DeepLinkActivity : AbstractActivity(), CoroutineScope {

    private val appContainer: AppContainer by lazy { AppContainer.get() }
    private lateinit var ctaLauncher: ActivityResultLauncher<Intent>
    private lateinit var wallpaperLauncher: ActivityResultLauncher<Intent>
    /**
     * Backs coroutineContext, so unqualified launch calls in this activity run on the main thread;
     * onDestroy does not cancel this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Written by handleSetWallpaper and read by onWallpaperResult to look up the role name; stays
     * 0 until a pending request is loaded.
     */
    private var roleId: Int = 0
    /**
     * Kept so onDestroy can cancel the wallpaper coroutine, which otherwise outlives the activity
     * because it runs in the app scope.
     */
    private var wallpaperJob: Job? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private lateinit var dialogListener: BathmosListener

    companion object {
        private const val TAG = "DeepLinkActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val path = getPathFromIntent()

        Logger3.i(TAG, "onCreate $path")

        // Must run before showCtaDialog, because that call reads the lateinit ctaLauncher and
        // dialogListener set here.
        registerCtaLauncher(path)
        showCtaDialog(path)
        registerWallpaperLauncher()
    }

    override fun onDestroy() {
        Logger3.i(TAG, "onDestroy() called")
        wallpaperJob?.cancel()
        super.onDestroy()
    }

    private fun showCtaDialog(path: String) {
        IBathmosApiProvider.resolve().launchBathmos(ctaLauncher, this, dialogListener)
    }

    private fun routePath(path: String) {
        Logger3.d(TAG, "realHandle path=${path}")
        // Two pairs of aliases share handlers: "/interaction" and "/outLink" both open a page, and
        // "/wallpaper" and "/set_wallpaper" both set the wallpaper. An empty path from
        // getPathFromIntent reaches the else branch.
        when (path) {
            "/wallpaper" -> {
                handleSetWallpaper()
            }
            "/interaction" -> {
                handleOutLink()
            }
            "/action/internal" -> {
                handleInternalAction()
            }
            "/outLink" -> {
                handleOutLink()
            }
            "/set_wallpaper" -> {
                handleSetWallpaper()
            }
            else -> {
                logAndFinish("$path is not support")
            }
        }
    }


    private fun registerCtaLauncher(path: String) {
        Logger3.d(TAG, "registerCtaLauncher: $path")
        // confirm first initializes the sensitive APIs and then routes. onAlreadyAgreed routes
        // without that step. cancel just finishes, so nothing is routed.
        dialogListener = object : BathmosListener {
            override fun show() {

            }

            override fun cancel() {
                logAndFinish("showPrivacyDialog: cancel")
            }

            override fun confirm() {
                Logger3.i(TAG, "registerCtaLauncher confirm")
                AppRuntime.getInstance().initMainProcessSensitiveApi()
                routePath(path)
            }

            override fun onAlreadyAgreed() {
                Logger3.i(TAG, "onUserAgreeTermsOfServiceUser: ")
                routePath(path)
            }
        }

        // The !! throws if the provider returns no launcher, so onCreate fails instead of
        // continuing without a dialog.
        ctaLauncher = IBathmosApiProvider.resolve().createBathmosLauncher(this, dialogListener)!!
    }

    private fun handleSetWallpaper() {
        wallpaperJob = ContextUtil.getApp().getScope().launch {
            val req = SpUtils.getPendingWallpaperSetRequest()
            val userInfo = SpUtils.getUserAppInfo()
            Logger3.i(TAG, "handleSetWallpaper() req=$req, userInfo=$userInfo")
            // Only a missing request stops the flow here; userInfo is read only for the log line.
            if (req == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        applicationContext,
                        R.string.sdk_set_wallpaper_err_no_data,
                        Toast.LENGTH_LONG
                    ).show()

                    logAndFinish("no req or user info , finish.")
                }
                return@launch
            }

            roleId = req.roleID

            // Switches to Main because setWallpaper receives the activity and the activity is
            // finished right afterwards.
            withContext(Dispatchers.Main) {
                val setter = IWallpaperApi.get()
                setter.setWallpaper(this@DeepLinkActivity, roleId, true, 5)

                logAndFinish("done")
            }
        }
    }


    private fun logAndFinish(msg: String) {
        Logger3.i(TAG, "finishActivity: $msg")
        finish()
    }

    private fun registerWallpaperLauncher() {
        wallpaperLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
                onWallpaperResult(res)
            }
    }

    private fun onWallpaperResult(res: ActivityResult) {
        // Either result finishes the activity. Only RESULT_OK shows the role name, looked up by
        // the roleId stored earlier.
        if (res.resultCode == RESULT_OK) {
            val roleName = ContextUtil.getApp().createRoleNameRepo()
                .getNameById(roleId)
            val msg = ContextUtil.getContext()
                .getString(R.string.sdk_set_feature_success, roleName)

            Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()

            logAndFinish("set wallpaper success")
        } else {
            Toast.makeText(
                applicationContext,
                R.string.sdk_set_feature_failed, Toast.LENGTH_SHORT
            ).show()

            logAndFinish("onLoadPendingReqOk: resultCode=${res.resultCode}")
        }
    }

    private fun handleOutLink() {
        Logger3.i(TAG, "handleOutLink")
        val fromPackage =
            IntentDataUtil.getReferrerFromIntent(intent) ?: ""
        // The toast is turned off only when the referrer is exactly "lockscreen_pendant".
        val showToast = (fromPackage != "lockscreen_pendant")
        appContainer.openPage(
            this,
            fromPackage,
            showToast,
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        finish()
    }


    private fun handleInternalAction() {
        val query = intent.data?.getQueryParameter("q") ?: ""
        Logger3.i(TAG, "handleInternalAction $query")
        // Only two exact query values do anything; any other value, including an absent q, just
        // finishes.
        if (query == "diag3doetzs1") {
            DiagnosisPanel.openDiagnosisPage(this)
        } else if (query == "exportLogOi2nx") {
            handleCopyLogToDownloadAction()
        }
        finish()
    }

    private fun handleCopyLogToDownloadAction() {
        Toast.makeText(applicationContext, "日志复制中...", Toast.LENGTH_SHORT).show()

        // Runs in the activity scope, which is not cancelled in onDestroy, so the finish() that
        // follows in handleInternalAction does not stop the copy.
        launch {
            try {
                ScopeStorageManager().copyLogToDownload()
            } catch (ex: Throwable) {
                Logger3.e(TAG, "handleCopyLogToDownloadAction: ", ex)
            }
        }
    }


    private fun getPathFromIntent(): String {
        // Each missing piece (intent, data URI, path) gives "", and routePath treats that as
        // unsupported and finishes.
        val intent = intent ?: return ""

        val uri: Uri = intent.data ?: return ""

        return uri.path ?: ""
    }
}
