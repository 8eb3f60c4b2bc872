package com.misadex.ipspace

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.misadex.ipspace.pd.FloatWindowsService
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SpUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowStatFs
import pendant.IPendantApi
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The start (README): the application of the manifest is created by Robolectric, then the launcher
 * activity, or the activity or service named by -Dstart.component, is started through the host (AppHost),
 * in its process; the main looper runs. With -Dstart.agree the consent dialog's agree button is clicked.
 * The texts of the topmost window (a dialog's when one shows) are printed and a PNG of it is written under
 * app/target/; a live wallpaper's engine is started and what it reports is printed.
 * For a component of the pendant or wallpaper process, the main process runs first as a new user's does: a
 * small sample role (SampleRole) is put in the server stand-in's files (-Dstart.files), consent is agreed,
 * the role is picked on the first-run role selection, which signs in with it and downloads its resources.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The launch video's loading animation runs forever: frames are drawn only when the clock moves.
        ShadowChoreographer.setPaused(true)
        val app = AppHost.app
        println("[start] application ${app.javaClass.name}")
        val named = System.getProperty("start.component").orEmpty()
        val component = if (named.isNotBlank()) {
            ComponentName(app.packageName, if (named.startsWith(".")) app.packageName + named else named)
        } else {
            app.packageManager.getLaunchIntentForPackage(app.packageName)?.component
        }
        if (component == null) {
            println("[start] no launcher activity in the manifest, and none named with -Dstart.component")
            return
        }
        val cls = Class.forName(component.className)
        if (Service::class.java.isAssignableFrom(cls) && app.packageManager.getServiceInfo(component, 0).processName != app.packageName) firstRun()
        var root: View? = null
        when {
            WallpaperService::class.java.isAssignableFrom(cls) -> {
                val from = ShadowLog.getLogs().size
                @Suppress("UNCHECKED_CAST")
                val engine = AppHost.startWallpaper(cls as Class<WallpaperService>)
                AppHost.runLooper()
                println("[start] wallpaper ${cls.name}: engine ${engine.javaClass.name}, visible=${engine.isVisible}")
                println("[start] what the engine reports (its log; it draws with OpenGL, which this host lacks: no PNG):")
                ShadowLog.getLogs().drop(from).filter { it.type >= Log.INFO }.takeLast(60).forEach { println("  | ${it.tag}: ${it.msg}") }
                return
            }
            cls == FloatWindowsService::class.java -> {
                // the main process starts the pendant through its route, with the user's role
                ShadowSettings.setCanDrawOverlays(true) // the user allowed the app to show over other apps
                IPendantApi.getApi().startPendant(app, "start", StartPendantOption(false, true, SpUtils.getRoleId()))
                val service = AppHost.startService(FloatWindowsService::class.java, shadowOf(app).nextStartedService)
                until("the pet") { service.pendantManager.pendantController?.viewManager?.spineWidget?.isLoadResFinished == true }
                val pet = service.pendantManager.pendantController!!.viewManager.spineWidget!!
                println("[start] pendant of role ${service.pendantManager.pendantController?.roleId} in process ${android.app.Application.getProcessName()}: " +
                    "the role's Spine pet loaded (it draws with OpenGL, which this host lacks: its PNG is empty); the pendant's windows:")
                WindowManagerGlobal.getInstance().windowViews.filter {
                    it.isAttachedToWindow && (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }.forEach { println("  | ${it.javaClass.simpleName} ${it.width}x${it.height}${if (it === pet.animLayer) " (the pet)" else ""} ${AppHost.texts(it)}") }
                root = pet.animLayer
            }
            Service::class.java.isAssignableFrom(cls) -> {
                @Suppress("UNCHECKED_CAST")
                val service = AppHost.startService(cls as Class<Service>, Intent().setComponent(component))
                AppHost.runLooper()
                println("[start] service ${service.javaClass.name} started in process ${android.app.Application.getProcessName()}")
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                AppHost.launch(cls as Class<Activity>, Intent(Intent.ACTION_MAIN).setComponent(component))
            }
        }
        if (System.getProperty("start.agree") != null && !Service::class.java.isAssignableFrom(cls)) { // a service's start agreed in its first run
            show("before")
            println("[start] agree (-Dstart.agree)")
            AppHost.agreeConsent()
        }
        show(cls.simpleName, root ?: AppHost.topWindow())
    }

    /**
     * The main process as a new user meets it: the sample role is served, the home opens, consent is agreed, the
     * role's card is chosen; waits until the role is the user's and its resources are downloaded and unpacked.
     */
    private fun firstRun() {
        val files = File(System.getProperty("start.files") ?: error("no -Dstart.files: the server stand-in's files dir"))
        val server = System.getProperty("ipspace.server")
        val served = File(files, "roles/$ROLE").apply { mkdirs() }
        val role = File(System.getProperty("java.io.tmpdir"), "start-role$ROLE").apply { deleteRecursively() }
        SampleRole.pendant(role, "你好呀")
        SampleRole.wallpaper(role, "role.start = function () { role.from = dir; };")
        SampleRole.scenes(role, Triple(ROLE * 100 + 1, 1, ROLE), Triple(ROLE * 100 + 5, 5, ROLE))
        File(role, "res1.version").writeText("1")
        ZipOutputStream(File(served, "res1_1.zip").outputStream()).use { zip ->
            role.walk().filter { it.isFile }.forEach { zip.putNextEntry(ZipEntry(it.relativeTo(role).path)); zip.write(it.readBytes()) }
        }
        role.deleteRecursively()
        SampleRole.png(File(served, "frame.png"), 4, 6)
        File(served, "role.json").writeText("""{"roleId":$ROLE,"roleName":"小宝","listVideo":{"frame":"${server}cdn/roles/$ROLE/frame.png",""" +
            """"url":""},"tabs":[],"dialogue":{"text":"你好","offset":"300,600"}}""")
        File(files, "seckeys/$ROLE.json").apply { parentFile.mkdirs() }.writeText("""{"secKey":"k$ROLE","iv":"iv$ROLE"}""")
        println("[start] the main process first: sample role $ROLE served from $files")
        // host: the phone's shared storage has room (StatFs; AppHost's storage volume is read through StorageStatsManager)
        ShadowStatFs.registerStats(AppHost.app.getExternalFilesDir(null), 1 shl 20, 1 shl 19, 1 shl 19)
        AppHost.launch(NewBathMosActivity::class.java)
        AppHost.agreeConsent()
        until("the role selection") { choose() != null }
        choose()!!.config[SemanticsActions.OnClick].action!!.invoke()
        until("the role and its resources") { SpUtils.getRoleId() == ROLE && RoleResManager.getResVersion(ROLE, 1) == 1 }
        println("[start] role ${SpUtils.getRoleId()} is the user's; its resources in ${RoleResManager.getRoleDirPath(ROLE)}")
    }

    /** The role card's choose button on the topmost window. */
    private fun choose(): SemanticsNode? {
        val nodes = mutableListOf<SemanticsNode>()
        fun collect(n: SemanticsNode) { nodes += n; n.children.forEach(::collect) }
        fun views(v: View) {
            if (v is ViewRootForTest) collect(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
        }
        AppHost.topWindow()?.let(::views)
        return nodes.firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(n) + n.children).flatMap { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } } == listOf("设为互动壁纸")
        }
    }

    private fun until(what: String, done: () -> Boolean) {
        repeat(60) { if (done()) return; AppHost.runLooper(500) }
        check(done()) { "timed out waiting for $what" }
    }

    /** Prints the texts of the topmost window and writes a PNG of it. */
    private fun show(name: String, top: View? = AppHost.topWindow()) {
        val root = top ?: return println("[start] no window shows")
        println("[start] window ${root.javaClass.name} (${root.width}x${root.height}); texts on the screen:")
        AppHost.texts(root).forEach { println("  | $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.out", "target"), "start-$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screen written to $png")
    }

    companion object {
        private const val ROLE = 7
    }
}
