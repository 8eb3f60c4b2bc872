package com.misadex.ipspace

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start (README): the application of the manifest is created by Robolectric, then the launcher
 * activity, or the activity or service named by -Dstart.component, is started; the main looper runs,
 * and the texts of the window are printed and a PNG of it is written under app/target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The launch video's loading animation runs forever: frames are drawn only when the clock moves.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        println("[start] application ${app.javaClass.name}")
        val pm = app.packageManager
        val named = System.getProperty("start.component").orEmpty()
        val component = if (named.isNotBlank()) {
            ComponentName(app.packageName, if (named.startsWith(".")) app.packageName + named else named)
        } else {
            pm.getLaunchIntentForPackage(app.packageName)?.component
        }
        if (component == null) {
            println("[start] no launcher activity in the manifest, and none named with -Dstart.component")
            return
        }
        val cls = Class.forName(component.className)
        val isService = Service::class.java.isAssignableFrom(cls)
        val process = if (isService) pm.getServiceInfo(component, 0).processName else pm.getActivityInfo(component, 0).processName
        if (process != null && process != app.packageName) startProcess(app, process)
        if (isService) {
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(cls as Class<Service>, Intent().setComponent(component)).create().startCommand(0, 1).get()
            runLooper()
            println("[start] service ${service.javaClass.name} started")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(cls as Class<Activity>, Intent(Intent.ACTION_MAIN).setComponent(component)).setup()
        runLooper()
        val activity = controller.get()
        val root = activity.window.decorView
        println("[start] activity ${activity.javaClass.name}; texts on the screen:")
        texts(root).forEach { println("  | $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.out", "target"), "start-${cls.simpleName}.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screen written to $png")
    }

    /**
     * Robolectric runs one process: for a component that the manifest puts in another process, that process
     * starts as Android would start it: its name is set and a new instance of the application class runs onCreate.
     */
    private fun startProcess(app: android.app.Application, process: String) {
        println("[start] process $process")
        org.robolectric.shadows.ShadowApplication.setProcessName(process)
        if (app.javaClass == android.app.Application::class.java) return
        val processApp = app.javaClass.getDeclaredConstructor().newInstance()
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(processApp, "attach",
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context::class.java, app.baseContext))
        processApp.onCreate()
        runLooper()
    }

    private fun runLooper() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        }
    }

    private fun texts(v: View): List<String> {
        val out = mutableListOf<String>()
        if (v.visibility != View.VISIBLE) return out
        if (v is ViewRootForTest) collect(v.semanticsOwner.unmergedRootSemanticsNode, out)
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) out += texts(v.getChildAt(i))
        return out
    }

    private fun collect(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.children.forEach { collect(it, out) }
    }
}
