package com.misadex.ipspace

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.service.wallpaper.WallpaperService
import android.util.Log
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The start (README): the application of the manifest is created by Robolectric, then the launcher
 * activity, or the activity or service named by -Dstart.component, is started through the host (AppHost),
 * in its process; the main looper runs. With -Dstart.agree the consent dialog's agree button is clicked.
 * The texts of the topmost window (a dialog's when one shows) are printed and a PNG of it is written under
 * app/target/; a live wallpaper's engine is started and what it reports is printed.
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
        when {
            WallpaperService::class.java.isAssignableFrom(cls) -> {
                val from = ShadowLog.getLogs().size
                @Suppress("UNCHECKED_CAST")
                val engine = AppHost.startWallpaper(cls as Class<WallpaperService>)
                println("[start] wallpaper ${cls.name}: engine ${engine.javaClass.name}, visible=${engine.isVisible}")
                println("[start] what the engine reports (its log; it draws with OpenGL, which this host lacks: no PNG):")
                ShadowLog.getLogs().drop(from).filter { it.type >= Log.INFO }.takeLast(60).forEach { println("  | ${it.tag}: ${it.msg}") }
                return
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
        if (System.getProperty("start.agree") != null) {
            show("before")
            println("[start] agree (-Dstart.agree)")
            AppHost.agreeConsent()
        }
        show(cls.simpleName)
    }

    /** Prints the texts of the topmost window and writes a PNG of it. */
    private fun show(name: String) {
        val root = AppHost.topWindow() ?: return println("[start] no window shows")
        println("[start] window ${root.javaClass.name} (${root.width}x${root.height}); texts on the screen:")
        AppHost.texts(root).forEach { println("  | $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.out", "target"), "start-$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screen written to $png")
    }
}
