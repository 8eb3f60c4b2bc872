package com.misadex.ipspace

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Service
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.app.usage.StorageStatsManager
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.datastore.PreferenceUtil
import com.wx.desktop.common.util.BatteryHelper
import com.wx.support.utils.MainProcessInitializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowWallpaperManager
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.TimeUnit

/**
 * The host's part of the start (StartApp) and of the tests: what Android does for the app and Robolectric
 * does not. The application is the one Robolectric creates from the manifest (DesktopApplication); nothing
 * of the app is wired here.
 * - A started service is created after the launch that started it, once (later starts only reach
 *   onStartCommand), in its own process; a bind is answered with the real service's binder (Robolectric's
 *   `robolectric.bindRealServices`), the same instance that a start created; stopped and unbound, it is destroyed.
 * - Another process starts as Android starts it: its name is set, a new application instance is attached
 *   and created. One JVM runs one process at a time: the receivers that the previous process registered
 *   go with it (on a phone they would run there, as that process).
 * - The activities that the app starts are delivered as the activity manager does ([startActivities]); the system's
 *   live-wallpaper picker sets the wallpaper it is asked for. Clearing the wallpaper is the wallpaper service's (HostWallpaper).
 * - A wallpaper engine is attached, given a surface and made visible, as the system does.
 * - The device as a phone has it: online over Wi-Fi (HostNetwork), its shared storage mounted, its primary storage with room,
 *   dalvik.vm.heapsize, a GPU (HostGpu). Each test's application is a new process (HostDevice); [close] ends it.
 * - The topmost window (a dialog's when one shows) and its texts.
 */
object AppHost {
    /** The Application that Robolectric created from the manifest (process "main"), on a device set up as a phone is. */
    val app: Application get() = host()

    /** The activities running, as the activity manager holds them: launched or started by the app. */
    val activities = mutableListOf<ActivityController<out Activity>>()
    private val engines = mutableListOf<WallpaperService.Engine>()
    private var forApp: Application? = null
    private val bindsSeen = HashSet<ServiceConnection>()
    private var startIds = 0

    /** Each test has a new application: the host's state goes with the old one. */
    private fun host(): Application {
        val a = RuntimeEnvironment.getApplication()
        if (a !== forApp) {
            forApp = a
            bindsSeen.clear()
            activities.clear()
            engines.clear()
            System.setProperty("robolectric.bindRealServices", "true")
            // a phone's heap limit; Robolectric's device has none, which the memory monitor reads as 16 MB
            ShadowSystemProperties.override("dalvik.vm.heapsize", "512m")
            // a phone online over Wi-Fi, with its primary storage mounted and room on it
            val cm = a.getSystemService(ConnectivityManager::class.java)!!
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            shadowOf(a.getSystemService(StorageManager::class.java)!!).addStorageVolume(
                StorageVolumeBuilder("primary", a.filesDir, "storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build())
            shadowOf(a.getSystemService(StorageStatsManager::class.java)!!)
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1L shl 32, 1L shl 33)
        }
        return a
    }

    private fun tag(process: String) = if (':' in process) process.substringAfter(':') else "main"

    private fun processOf(cn: ComponentName) = app.packageManager.getServiceInfo(cn, 0).processName

    /** Starts the named process ("pendant", "wallpaper", "main") as Android would, unless it is the current one. */
    fun startProcess(name: String) {
        val a = host()
        val process = if (name == "main") a.packageName else "${a.packageName}:$name"
        if (process == Application.getProcessName()) return
        println("[host] process $name")
        shadowOf(a).registeredReceivers.forEach { it.context.unregisterReceiver(it.broadcastReceiver) }
        ShadowApplication.setProcessName(process)
        val processApp = a.javaClass.getDeclaredConstructor().newInstance()
        ReflectionHelpers.callInstanceMethod<Any>(processApp, "attach", ClassParameter.from(Context::class.java, a.baseContext))
        processApp.onCreate()
        runLooper()
    }

    /** Runs the main looper for [ms] of its time (real time passes too, for the app's threads), creating each started service. */
    fun runLooper(ms: Long = 5000) {
        host()
        val looper = shadowOf(Looper.getMainLooper())
        var t = 0L
        while (t < ms) {
            looper.idleFor(100, TimeUnit.MILLISECONDS)
            startServices()
            Thread.sleep(20)
            t += 100
        }
    }

    /** Launches the activity as the launcher would: created, started, resumed, then the looper runs. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        val a = host()
        // the display draws a frame as its clock moves (the launch video's loading animation runs forever)
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(a, cls)).setup()
        activities += controller
        runLooper()
        return controller
    }

    /**
     * The activities the app started, as the activity manager delivers them: to a running singleTask/singleTop one
     * as a new intent, others created; finished ones destroyed.
     */
    fun startActivities() {
        val a = host()
        activities.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
        while (true) {
            val intent = shadowOf(a).nextStartedActivity ?: break
            // the system's picker (it holds SET_WALLPAPER_COMPONENT): the user sets the live wallpaper it shows
            if (intent.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER) {
                val cn = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java)!!
                val service = a.packageManager.queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE).setComponent(cn), PackageManager.GET_META_DATA).single()
                ReflectionHelpers.setStaticField(ShadowWallpaperManager::class.java, "wallpaperInfo", WallpaperInfo(a, service))
                continue
            }
            val info = a.packageManager.getActivityInfo(intent.component!!, 0)
            val running = activities.lastOrNull { it.get().javaClass.name == info.name && !it.get().isFinishing }
            if (running != null && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) running.newIntent(intent)
            else {
                @Suppress("UNCHECKED_CAST")
                activities += Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
            }
            runLooper(500)
        }
    }

    /**
     * The end of the test's process: its activities destroyed, its wallpapers ended as the system ends them (their
     * event subscriptions go), the frames still asked for drawn (Compose's frame clock, shared with the next test, left idle).
     */
    fun close() {
        activities.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        activities.clear()
        endWallpapers()
        runLooper(300)
    }

    /** The running wallpaper engines end, as the system ends them. */
    internal fun endWallpapers() {
        engines.forEach { runCatching { it.onSurfaceDestroyed(it.surfaceHolder); it.onDestroy() } }
        engines.clear()
    }

    /** Starts the service (its process first) as Context.startService does on a phone; returns the running service. */
    fun <T : Service> startService(cls: Class<T>, intent: Intent? = null): T {
        val a = host()
        val cn = ComponentName(a, cls)
        startProcess(tag(processOf(cn)))
        a.startService((intent ?: Intent()).setComponent(cn))
        startServices()
        @Suppress("UNCHECKED_CAST")
        return running(cn) as T
    }

    /** Starts a live wallpaper as the system does: its service, an engine attached, a surface, then visible. */
    fun startWallpaper(cls: Class<out WallpaperService>): WallpaperService.Engine {
        val a = host()
        val cn = ComponentName(a, cls)
        startProcess(tag(processOf(cn)))
        val service = (running(cn) ?: create(cn, Intent(WallpaperService.SERVICE_INTERFACE).setComponent(cn))) as WallpaperService
        val engine = service.onCreateEngine()
        // the system's connection to the engine (a home-screen wallpaper, not a preview)
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
            .invoke(unsafe, Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper"))
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
        val metrics = a.resources.displayMetrics
        val holder = engine.surfaceHolder
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels)
        ReflectionHelpers.setField(engine, "mVisible", true)
        ReflectionHelpers.setField(engine, "mReportedVisible", true)
        engine.onVisibilityChanged(true)
        engines += engine
        runLooper()
        return engine
    }

    /** The root view of the topmost window (a dialog's when one shows), in the window manager's order: by type, then the latest. */
    fun topWindow(): View? = WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow && it.visibility == View.VISIBLE }
        .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }.lastOrNull()

    /** Clicks the consent dialog's agree (positive) button, then runs the looper. */
    fun agreeConsent() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: error("no consent dialog shows")
        val agree = (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE) ?: dialog.findViewById<View>(R.id.btn_agree)
            ?: error("the showing dialog ${dialog.javaClass.name} has no agree button")
        agree.performClick()
        runLooper()
    }

    /** The visible texts of the view tree: text views and Compose semantics. */
    fun texts(v: View): List<String> {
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

    // Robolectric keeps the services it binds for real by component; a started service joins them there.
    private fun realBound(): Any =
        ReflectionHelpers.getField(Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation()), "realBoundServices")

    private fun records(): MutableMap<ComponentName, Any> = ReflectionHelpers.getField(realBound(), "records")

    private fun running(cn: ComponentName): Service? = synchronized(realBound()) {
        records()[cn]?.let { ReflectionHelpers.getField<Service?>(it, "service") }
    }

    private fun create(cn: ComponentName, intent: Intent): Service {
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(cn.className) as Class<Service>, intent).create().get()
        synchronized(realBound()) {
            val record = ReflectionHelpers.callConstructor(
                Class.forName("org.robolectric.shadows.RealBoundServices\$ServiceRecord"), ClassParameter.from(ComponentName::class.java, cn))
            ReflectionHelpers.setField(record, "service", service)
            records()[cn] = record
        }
        return service
    }

    /** Creates (once) and starts each service that the app started; a bind, which Robolectric lists as a start too, is not one. */
    private fun startServices() {
        val a = app
        val binds = HashMap<ComponentName, Int>()
        val connections = shadowOf(a).boundServiceConnections
        bindsSeen.retainAll(connections.toSet())
        synchronized(realBound()) {
            val byConnection: Map<ServiceConnection, Any> = ReflectionHelpers.getField(realBound(), "recordsByConnection")
            connections.filter { bindsSeen.add(it) }.mapNotNull { byConnection[it] }
                .forEach { binds.merge(ReflectionHelpers.getField(it, "component"), 1, Int::plus) }
        }
        while (true) {
            val intent = shadowOf(a).nextStartedService ?: break
            val info = a.packageManager.resolveService(intent, 0)?.serviceInfo ?: continue
            val cn = ComponentName(info.packageName, info.name)
            if ((binds[cn] ?: 0) > 0) {
                binds[cn] = binds[cn]!! - 1
                continue
            }
            // the main process is always there (Robolectric made it); another one runs here only once started
            if (info.processName != Application.getProcessName() && info.processName != a.packageName && running(cn) == null) {
                println("[host] ${cn.className} runs in process ${tag(info.processName)}: not started here (one process a JVM)")
                continue
            }
            (running(cn) ?: create(cn, intent)).onStartCommand(intent, 0, ++startIds)
        }
        // a stopped service that no one is bound to is destroyed
        while (true) {
            val info = a.packageManager.resolveService(shadowOf(a).nextStoppedService ?: break, 0)?.serviceInfo ?: continue
            val cn = ComponentName(info.packageName, info.name)
            val record = synchronized(realBound()) {
                records()[cn]?.takeIf { ReflectionHelpers.getField<Set<*>>(it, "connections").isEmpty() }?.also { records().remove(cn) }
            }
            record?.let { ReflectionHelpers.getField<Service>(it, "service").onDestroy() }
        }
    }
}

/**
 * The phone's wallpaper service, which Robolectric's WallpaperManager lacks for clearWallpaper(), clear() and clear(int):
 * it refuses an app that does not hold SET_WALLPAPER (a normal permission: held iff the app's manifest requests it);
 * otherwise the home screen's live wallpaper is no longer the system's and its engine ends.
 */
@Implements(WallpaperManager::class)
class HostWallpaper : ShadowWallpaperManager() {
    @Implementation
    fun clearWallpaper(which: Int, userId: Int) {
        val a = RuntimeEnvironment.getApplication()
        if (android.Manifest.permission.SET_WALLPAPER !in a.packageManager.getPackageInfo(a.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty())
            throw SecurityException("Neither user ${android.os.Process.myUid()} nor current process has android.permission.SET_WALLPAPER.")
        if (which and WallpaperManager.FLAG_SYSTEM != 0) {
            ReflectionHelpers.setStaticField(ShadowWallpaperManager::class.java, "wallpaperInfo", null)
            AppHost.endWallpapers()
        }
    }
}

/**
 * The device before the app starts, for each test (found through META-INF/services): its shared storage mounted and
 * emulated, as a phone's is; the app's process new (this JVM keeps an earlier test's statics): its main-process
 * initializer has not run, its preferences are read anew, no charge has been seen.
 */
class HostDevice : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setIsExternalStorageEmulated(true)
        ReflectionHelpers.setStaticField(MainProcessInitializer::class.java, "instance", null)
        ReflectionHelpers.setStaticField(PreferenceUtil::class.java, "mmkv", null)
        BatteryHelper.isCharging = false
    }
}
