/*
 * Obtains the device OAID through the MdidSdkHelper SDK and keeps the certificate that the SDK
 * needs up to date. getOAID loads the native library, then runs initSdkWithPermissionCheck,
 * initSdk and initCert, and blocks on oaidDeferred until handleIdSupplier, a permission denial or
 * a failure completes it, or until the timeout passes. loadCertContent reads the certificate from
 * the app's files dir when that file's MD5 matches the MD5 stored in preferences, and otherwise
 * from assets. checkOaidCertUpdate runs only in the main process and only after a fixed interval,
 * and downloads a new certificate through PatchHotfixUtil. onCertDownloaded then records the
 * certificate's MD5 and version, installs it, and asks CommonParam to refresh the machine ID.
 */
package com.wx.desktop.common.util

import android.content.Context
import android.text.TextUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.wx.desktop.common.hotfix.PatchHotfixUtil
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import app.datastore.PreferenceUtil
import logging.AppLog
import app.util.IoUtil
import app.util.FileUtils
import app.util.ProcessUtil
import app.util.SystemPropertyUtil
import app.util.isNotNullOrBlank
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The object is its own CoroutineScope on Dispatchers.IO, and both the runBlocking in getOAID and
 * the update check's launch use this scope's context.
 */
object OAIDUtil : CoroutineScope by CoroutineScope(Dispatchers.IO) {
    private const val TAG = "OAIDUtil"

    /**
     * These are preference keys for the MD5 of the last accepted downloaded certificate, the
     * version of the certificate in use, and the time of the last update check.
     */
    private const val LATEST_OAID_MD5 = "LATEST_OAID_CERT_FILE_MD5"
    private const val OAID_CERT_VERSION = "OAID_CERT_VERSION"
    private const val OAID_CERT_UPDATE_CHECK_TIME = "OAID_CERT_UPDATE_CHECK_TIME"

    // 加载证书的标识
    private var certInitialized = false

    // so是否加载
    private var soLoaded = false

    // 是否支持OAID
    private var supported = false

    // 是否限制广告追踪
    private var limited = false

    // 是否支持请求OAID权限
    private var supportRequestPermission = false

    // 获取try oaid的超时时间
    private const val TIME_OUT = 4000L

    // 是否支持loadLibrary，x86不支持，具体参考OAIDUtil.loadOaidSo
    private var isSoSupported = false

    /**
     * These hold the last IDs from handleIdSupplier, and getOAID returns a non-blank oaid without
     * calling the SDK again.
     */
    private var oaid: String? = null
    private var vaid: String? = null
    private var aaid: String? = null

    /**
     * Completed once per attempt by whichever path finishes first: the supplier callback, a denied
     * permission, or a cert or init failure. Later complete calls are ignored, so every await in
     * that attempt returns that first value. getOAID replaces it once it has been completed.
     */
    private var oaidDeferred: CompletableDeferred<String?> = CompletableDeferred()

    /**
     * 目前OAID是优先取值的，VAID和AAID并不作为OAID的补充
     */
    private fun initSdkWithPermissionCheck(
        context: Context,
        getOaid: Boolean,
        getVaid: Boolean,
        getAaid: Boolean
    ) = if (supported && limited && supportRequestPermission) {
        // The three flags start false and only handleIdSupplier sets them, so the first attempt in
        // a process skips the permission request. Later attempts ask for permission only when the
        // SDK has reported OAID as supported but limited.
        AppLog.logger.i(TAG, "initSdkWithPermissionCheck: requestOAIDPermission")
        MdidSdkHelper.requestOAIDPermission(context, object : IPermissionCallbackListener {
            override fun onGranted(grPermission: Array<String>) {
                AppLog.logger.i(TAG, "requestOAIDPermission 允许授权")
                initSdk(context, getOaid, getVaid, getAaid)
            }

            override fun onDenied(dePermissions: List<String>) {
                AppLog.logger.i(TAG, "requestOAIDPermission 拒绝授权")
                // A denial completes the attempt with null, so the await in getOAID returns
                // without waiting for the timeout.
                oaidDeferred.complete(null)
            }

            override fun onAskAgain(asPermissions: List<String>) {
                AppLog.logger.i(TAG, "requestOAIDPermission 拒绝且不再询问")
                oaidDeferred.complete(null)
            }
        })
    } else {
        initSdk(context, getOaid, getVaid, getAaid)
    }

    private fun initCert(context: Context): Boolean = if (!certInitialized) {
        try {
            // Only Error is caught here, and on failure certInitialized stays false, so the next
            // initSdk call tries the certificate again; once it is true, it is never rechecked.
            certInitialized = MdidSdkHelper.InitCert(context, loadCertContent(context))
        } catch (e: Error) {
            AppLog.logger.e(TAG, e.message)
        }
        if (!certInitialized) AppLog.logger.w(TAG, "initCert: cert init failed")
        certInitialized
    } else {
        certInitialized
    }

    private fun initSdk(context: Context, getOaid: Boolean, getVaid: Boolean, getAaid: Boolean) {
        if (!initCert(context)) {
            oaidDeferred.complete(null)
            return
        }
        // The SDK gets the same TIME_OUT value that getOAID uses for its own wait.
        MdidSdkHelper.setGlobalTimeout(TIME_OUT)
        var errCode = 0
        try {
            errCode = MdidSdkHelper.InitSdk(
                context,
                false,
                getOaid,
                getVaid,
                getAaid
            ) { supplier ->
                handleIdSupplier(supplier)
            }
        } catch (e: Error) {
            AppLog.logger.e(TAG, e.message)
        }

        // Only these two codes count as success, and the ID then arrives later through
        // handleIdSupplier. Any other code, including the 0 that stays when InitSdk throws, ends
        // the attempt with null.
        if (errCode == 1008614 || errCode == 1008610) {
            AppLog.logger.i(TAG, "oaid sdk init success")
        } else {
            oaidDeferred.complete(null)
            AppLog.logger.w(TAG, "getDeviceIds: Error code: $errCode")
        }
    }

    // 异步sdk返回
    private fun handleIdSupplier(supplier: IdSupplier) {
        // The support and limit flags are kept for the next initSdkWithPermissionCheck call, but
        // only the OAID is passed to the deferred; VAID and AAID are only stored.
        supported = supplier.isSupported
        limited = supplier.isLimited
        supportRequestPermission = supplier.isSupportRequestOAIDPermission
        oaid = supplier.oaid
        vaid = supplier.vaid
        aaid = supplier.aaid
        oaidDeferred.complete(supplier.oaid)
    }

    private const val OAID_CERT_FILE_NAME = "com.misadex.ipspace.cert.pem"

    private fun hasInternalCertFile(context: Context) = File(context.filesDir, OAID_CERT_FILE_NAME).exists()

    private fun loadAssetCertContent(context: Context): String {
        var ins: InputStream? = null
        return try {
            ins = context.assets.open(OAID_CERT_FILE_NAME)
            val buffer = ByteArray(ins.available())
            ins.read(buffer)
            String(buffer)
        } catch (e: IOException) {
            AppLog.logger.e(TAG, "loadOaidCertFileContent: try assets return.")
            ""
        } finally {
            IoUtil.closeQuietly(ins)
        }
    }

    private fun loadInternalCertContent(context: Context): String {
        val oaidCertFile = File(context.filesDir, OAID_CERT_FILE_NAME)
        if (!oaidCertFile.exists() || !oaidCertFile.isFile) {
            throw IOException("oaidCertFile not found! FilePath=$oaidCertFile")
        }
        // The file is accepted only if its MD5 equals the one that onCertDownloaded stored. With
        // no stored value, the check fails unless getFileMd5 also returns null.
        val fileMd5 = FileUtils.getFileMd5(oaidCertFile)
        val originMd5 = PreferenceUtil.getString(LATEST_OAID_MD5, null)
        if (!TextUtils.equals(fileMd5, originMd5)) {
            throw SecurityException("oaidCertFile modified!!! fileMd5=$fileMd5, originMd5=$originMd5")
        }
        return oaidCertFile.readText()
    }

    /**
     * Any exception from reading the internal file, whether it is missing or its MD5 does not
     * match, falls back to the copy in assets.
     */
    private fun loadCertContent(context: Context): String = try {
        if (hasInternalCertFile(context)) {
            AppLog.logger.i(TAG, "loadOaidCertFileContent: load from internal dir")
            loadInternalCertContent(context)
        } else {
            AppLog.logger.i(TAG, "loadOaidCertFileContent: load from assets dir")
            // Using the bundled certificate resets the stored version to 0, which
            // getOaidCertVersion reports as 10000.
            saveCertVersion(0)
            loadAssetCertContent(context)
        }
    } catch (e: Exception) {
        AppLog.logger.w(TAG, "loadOaidCertFileContent: error", e)
        // Only a failed MD5 check is also sent to the issue reporter; any other exception is just
        // logged before the fallback.
        if (e is SecurityException) {
            AppLog.issueReporter.report("oaid cert file has been modified.")
        }
        AppLog.logger.i(TAG, "oaid cert file: fallback load assets cert file")
        loadAssetCertContent(context)
    }

    private fun onCertDownloaded(context: Context, info: HotfixPatchInfo) {
        // The downloaded file is read from the app's external files dir, and the method returns
        // quietly when that dir is unavailable or holds no such file.
        val dir = context.getExternalFilesDir(null) ?: return
        val oaidCertFile = File(dir.path, OAID_CERT_FILE_NAME)
        if (!oaidCertFile.exists()) {
            AppLog.logger.d(TAG, "downloadComplete: no new version oaid cert file.")
            return
        }
        try {
            val hashStr = FileUtils.getFileMd5(oaidCertFile)
            if (hashStr == null) {
                AppLog.logger.e(TAG, "saveOaidCertFile: md5 failed.")
                return
            }
            AppLog.logger.i(TAG, "downloadComplete: oaid cert file hash=$hashStr")
            // The MD5 is stored before copying, so that loadInternalCertContent accepts the copy,
            // which has the same bytes.
            PreferenceUtil.putString(LATEST_OAID_MD5, hashStr)

            val targetFile = File(context.filesDir, OAID_CERT_FILE_NAME)
            try {
                // The old file is deleted first because copyTo without overwrite fails when the
                // target already exists.
                if (targetFile.exists()) targetFile.delete()
                oaidCertFile.copyTo(targetFile)

                // oaid 证书文件更新成功, 记录版本
                saveCertVersion(info.scriptVersion)
            } catch (e: Exception) {
                AppLog.logger.e(TAG, "downloadComplete: copy oaid cert file failed.", e)
                AppLog.issueReporter.report("copy oaid cert file failed. " + e.message)

                // 拷贝证书文件出错时, 删除已写入的md5记录, 导致证书文件被篡改, 应降级加载assets中的证书
                PreferenceUtil.remove(LATEST_OAID_MD5)
                try {
                    if (targetFile.exists()) targetFile.delete()
                } catch (ee: Exception) {
                }
            }
            AppLog.logger.i(TAG, "downloadComplete: copy new version oaid cert file success")
            oaidCertFile.delete()
            AppLog.logger.i(TAG, "OAID cert file update Complete, reacquire OAID")
            CommonParam.getInstance().refreshMachineId()
        } catch (e: Exception) {
            AppLog.logger.e(TAG, "saveOaidCertFile error: ", e)
        }
    }

    private fun saveCertVersion(version: Long) {
        PreferenceUtil.putLong(OAID_CERT_VERSION, version)
    }

    fun checkOaidCertUpdate(context: Context) {
        // The check is skipped until the fixed interval in milliseconds has passed since the
        // stored time. A missing time reads as 0, so the first call always gets past this test.
        if (System.currentTimeMillis() - PreferenceUtil.getLong(OAID_CERT_UPDATE_CHECK_TIME,0) < 432000000L) {
            AppLog.logger.w(TAG, "checkOaidCertUpdate 距上次检查未满一天 return")
            return
        }
        if (!ProcessUtil.isMainProcess()) {
            AppLog.logger.w(TAG, "checkOaidCertUpdate not main process return")
            return
        }
        // The time is saved before the download starts, so even a failed check waits out the full
        // interval before the next one.
        PreferenceUtil.putLong(OAID_CERT_UPDATE_CHECK_TIME, System.currentTimeMillis())
        AppLog.logger.i(TAG, "开始检查OAID证书文件更新")
        launch(coroutineContext) {
            val patchInfo = PatchHotfixUtil.checkPatchUpdate(3)
            if (patchInfo == null) {
                AppLog.logger.w(TAG, "checkOaidCertUpdate no patchInfo")
                return@launch
            }
            PatchHotfixUtil
                .createDownloader(patchInfo, OAID_CERT_FILE_NAME)
                .onSuccess { onCertDownloaded(context, patchInfo) }
                .onFailure { AppLog.logger.e(TAG, "checkOaidCertUpdate update oaid cert file failed", it) }
                .start()
        }
    }

    fun getOAID(context: Context): String? {
        val startTime = System.currentTimeMillis()
        // A cached non-blank OAID returns at once, so the SDK is queried only until a usable value
        // has been obtained.
        if (oaid.isNotNullOrBlank()) {
            val endTime = System.currentTimeMillis()
            AppLog.logger.i(TAG, "getOAID cost time: ${endTime - startTime} OAID: $oaid")
            return oaid
        }
        // On x86, soLoaded stays false, so every call repeats the ABI check and returns null.
        if (!soLoaded) {
            loadOaidSo()
        }
        if (!isSoSupported) {
            return null
        }
        // A completed deferred still holds the previous attempt's value, and without a fresh one
        // await would return that value at once.
        if (oaidDeferred.isCompleted) {
            oaidDeferred = CompletableDeferred()
        }
        // This blocks the caller until the deferred is completed or TIME_OUT (4000 ms) passes. On
        // a timeout, withTimeoutOrNull yields null, and that null is stored.
        oaid = runBlocking(coroutineContext) {
            withTimeoutOrNull(TIME_OUT) {
                initSdkWithPermissionCheck(context, true, false, false)
                oaidDeferred.await()
            }
        }
        // An all-zero ID is treated as absent. For example, 00000000-0000-0000-0000-000000000000
        // becomes 32 zeros once the dashes are removed, matches the pattern, and is set to null; a
        // run of fewer than 16 zeros is kept.
        if (oaid?.replace("-", "")?.contains("^0{16,}$".toRegex()) == true) {
            oaid = null
        }
        val endTime = System.currentTimeMillis()
        AppLog.logger.i(TAG, "getOAID cost time: ${endTime - startTime} OAID: $oaid")
        return oaid
    }

    fun getOaidCertVersion(): Long {
        var version = PreferenceUtil.getLong(OAID_CERT_VERSION, 0)
        // A stored 0 means either that the bundled certificate is in use or that no version was
        // ever saved, and both cases are reported as 10000.
        if (version == 0L) {
            version = 10000L
        }
        AppLog.logger.i(TAG, "getOaidCertVersion: $version")
        return version
    }

    fun loadOaidSo() {
        AppLog.logger.i(TAG, "load oaid so Library")
        try {
            val cupAbi = SystemPropertyUtil.getSystemProperty("ro.product.cpu.abi", "")
            // An x86 ABI never loads the library and is marked unsupported. Any Throwable from
            // loading is logged and leaves soLoaded false, so the next getOAID call tries to load
            // it again.
            if (cupAbi.contains("x86")) {
                isSoSupported = false
            } else {
                isSoSupported = true
                System.loadLibrary("msaoaidsec")
                soLoaded = true
            }
        } catch (e: Throwable) {
            AppLog.logger.e(TAG, "load oaid so Library error: ${e.message}")
        }
    }
}
