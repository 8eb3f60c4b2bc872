package com.misadex.download

import android.app.usage.StorageStatsManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.os.UserHandle
import android.os.storage.StorageManager
import com.misadex.ipspace.AppHost
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.webview.BathMosWebInterface
import com.wx.desktop.common.util.SpUtils
import com.wx.support.utils.MainProcessInitializer
import envconfig.EnvConfigModule
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app's server stand-in as tools/start.sh runs it: `java stubs/server/Server.java 0 FILES_DIR`, a process
 * on loopback, started once for the tests of this JVM and ended with it.
 */
object StandIn {
    /** The stand-in's files dir (FILES_DIR). */
    val dir: File = Files.createTempDirectory("standin").toFile()
    private val log = File(dir.parentFile, dir.name + ".log")

    val url: String by lazy {
        var top = File("").absoluteFile
        while (!File(top, "stubs/server/Server.java").isFile) top = top.parentFile ?: error("no stubs/server/Server.java")
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/server/Server.java", "0", dir.path)
            .directory(top).redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val end = System.currentTimeMillis() + 60_000
        var line: String? = null
        while (line == null && process.isAlive && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            line = log.readLines().firstOrNull { it.startsWith("server: ") }
        }
        line?.split(" ")?.get(1) ?: error("the stand-in did not start: " + log.readText())
    }

    /** Points the app at the stand-in through its setting ipspace.server; returns the files dir. */
    fun use(): File {
        System.setProperty(EnvConfigModule.SERVER_SETTING, url)
        return dir
    }

    /** The host's phone: online on Wi-Fi, its storage mounted, with free space on its primary volume. */
    fun phone() {
        val app = AppHost.app
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app.getSystemService(StorageManager::class.java)!!).addStorageVolume(
            StorageVolumeBuilder("primary", app.filesDir, "storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build()
        )
        shadowOf(app.getSystemService(StorageStatsManager::class.java)!!)
            .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1L shl 32, 1L shl 33)
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Opens the home screen as the launcher does and agrees to the consent; [close] after the test. */
    fun openHome() {
        // One JVM runs the tests as one process: the main process's once-only start is made new, as a new process has it.
        ReflectionHelpers.setStaticField(MainProcessInitializer::class.java, "instance", null)
        // The launch video's loading animation runs forever: frames are drawn only when the clock moves.
        ShadowChoreographer.setPaused(true)
        opened += AppHost.launch(NewBathMosActivity::class.java)
        // (the consent is kept in the app's store, which outlives a test in this JVM)
        if (!SpUtils.isCheckPlocy()) AppHost.agreeConsent()
    }

    /** After a test: the home closed, the app no longer pointed at the stand-in. */
    fun close() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        shadowOf(Looper.getMainLooper()).idle()
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
    }

    /** The home page's WebView as it shows in its window. */
    fun web(): WebView? = WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull { web(it) }

    private fun web(v: View?): WebView? = when {
        v == null || !v.isShown -> null
        v is WebView -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { web(v.getChildAt(it)) }
        else -> null
    }

    /** The bridge object "jsHelper" that the page's script calls. */
    fun jsHelper() = shadowOf(web()!!).getJavascriptInterface("jsHelper") as BathMosWebInterface

    /** Writes [file] (under the files dir) as a zip of the named texts. */
    fun zip(file: String, vararg entries: Pair<String, String>): File = File(dir, file).also { f ->
        f.parentFile.mkdirs()
        ZipOutputStream(f.outputStream()).use { out -> entries.forEach { out.putNextEntry(ZipEntry(it.first)); out.write(it.second.toByteArray()) } }
    }

    /** The calls the stand-in answered (its console: one line a call, "[path] request -> answer"). */
    fun calls(path: String): List<String> = log.readLines().filter { it.startsWith("[$path]") }
}
