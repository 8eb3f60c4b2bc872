package com.misadex.download

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import com.misadex.ipspace.AppHost
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.webview.BathMosWebInterface
import com.wx.desktop.common.util.SpUtils
import envconfig.EnvConfigModule
import org.robolectric.Shadows.shadowOf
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

    /** Opens the home screen as the launcher does and agrees to the consent; [close] after the test. */
    fun openHome() {
        AppHost.launch(NewBathMosActivity::class.java)
        // (the consent is kept in the app's store, which outlives a test in this JVM)
        if (!SpUtils.isCheckPlocy()) AppHost.agreeConsent()
    }

    /** After a test: the test's process ended (AppHost), the app no longer pointed at the stand-in, its files gone. */
    fun close() {
        AppHost.close()
        dir.listFiles()?.forEach { it.deleteRecursively() }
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

    private var smsRead = 0

    /** The next SMS code that the stand-in wrote to its console for [phone] (it has no SMS gateway), or null. */
    fun smsCode(phone: String): String? {
        val lines = log.readLines()
        val i = (smsRead until lines.size).firstOrNull { lines[it].startsWith("[sms] to $phone: ") } ?: return null
        smsRead = i + 1
        return lines[i].substringAfter(": ").take(6)
    }

    /** The calls the stand-in answered (its console: one line a call, "[path] request -> answer"). */
    fun calls(path: String): List<String> = log.readLines().filter { it.startsWith("[$path]") }
}
