/*
 * Serves as the per-process application context, holding lazily built shared objects and handing
 * them out through AppContext getters. These include the HTTP client and API, the network monitor,
 * the role-change manager and a table of IPC handlers keyed by integer. initialize() is meant to
 * run first: it stamps the start time, subscribes to the EventBus, installs the RxJava error
 * handler and, in the main process only, loads user config on a separate thread. Behaviour splits
 * on processName: "main" starts the role-change manager, while "pendant" and "wallpaper" open the
 * IPC client connection. Most lazy getters lock on the instance, so nested calls re-enter one
 * monitor.
 */
package com.wx.support

import app.account.AccountApi
import android.app.Activity
import android.app.Application
import android.content.Context
import com.wx.desktop.core.ipc.api.WallpaperApiActor
import app.AppContext
import com.misadex.download.IDownloadApi
import com.wx.desktop.common.network.http.ApiServiceMgr
import com.wx.desktop.common.network.http.HttpApiImpl
import com.wx.desktop.common.presenter.UserConfigManager
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.deviceapi.NetworkMonitor
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.actor.RoleChangeMgrImpl
import com.wx.support.actor.ScriptUpdateActor
import com.wx.support.actor.TrackApiActorImpl
import com.wx.support.actor.WallpaperApiActorImpl
import com.wx.support.data.RoleChgPlanRepoImpl
import com.wx.support.data.RoleNameRepoImpl
import com.wx.support.data.RoleRepoMmkvImpl
import com.wx.support.data.UserInfoManager
import app.config2.EnvConfig
import app.config2.EnvConfigFinder
import app.wallpaper.WallpaperController
import app.wallpaper.WallpaperState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.wx.desktop.common.network.http.HttpApi
import com.wx.desktop.common.network.http.HttpClient
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import app.ipc.IIpcClientApi
import app.ipc.IpcHandler
import app.ipc.IpcServer
import com.wx.support.actor.AppApiActor
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import logging.Logger3
import app.util.NetworkUtil
import app.datastore.PreferenceUtil
import repo.DataCache
import repo.PlanRepository
import repo.RoleChgPlanRepo
import repo.RoleNameProvider
import user.data.MmkvUserRepository

/**
 * Description: 做一些频繁调用的工具方法，共享接口客户端等资源对象
 */
class AppImp(private val context: Context, private val processName: String) : AppContext {

    companion object

    /**
     * Written by initialize() and getNetworkMonitor(); volatile so the unlocked first check in
     * getNetworkMonitor() sees an instance published by another thread.
     */
    @Volatile
    private var netMonitor: NetworkMonitor? = null
    private var httpApi: HttpApi? = null
    private var httpClient: HttpClient? = null
    private var roleChangeMgr: RoleChangeMgrImpl? = null
    /**
     * Held weakly so this context does not keep a finished Activity alive; getActivity() then
     * yields null.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Epoch milliseconds set in initialize(); stays 0 until then.
     */
    private var startTime: Long = 0
    private var launchStatus: Int = 0
    /**
     * Null until setFinder() runs; getFinder() dereferences it with !!, so calling that earlier
     * throws.
     */
    private var finder: EnvConfigFinder? = null
    /**
     * getChannel() reports -99 until setChannel() stores a value.
     */
    private var channel: Int = -99
    /**
     * Handlers by numeric key: initActors() fills 1, 2, 3, 5, 7 and 90, and initSensitiveActors()
     * adds 4.
     */
    private val actors = HashMap<Int, IpcHandler>()

    /**
     * Shared scope on the Default dispatcher returned by getScope(); HttpCoroutineHelper launches
     * its requests in it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val userInfoMgr by lazy { UserInfoManager(this) }

    private val wallpaperState = WallpaperState()

    private val wpController by lazy { WallpaperController(this) }

    private val pendantStateMgr by lazy { com.wx.support.data.PendantStateManager() }

    private val wallpaperDataMgr by lazy { com.wx.support.data.WallpaperDataManager(this) }

    /**
     * Connects the IPC client under the tag "init" only for the "pendant" and "wallpaper"
     * processes; in any other process the call does nothing and the listener goes unused.
     */
    override fun initIpcConnection(listener: IIpcClientApi.ConnectionListener) {
        // 非主进程才做
        if (processName == "pendant" || processName == "wallpaper") {
            val client = IIpcClientApi.instance
            Logger3.i("AppImp", "IPC:Client initIpcConnection: processName=$processName, listener=$listener")
            client.connect("init", listener)
        }
    }

    private fun initUserConfig(iEnvConfig: EnvConfig, impl: AppImp) {
        UserConfigManager.obtain().init(iEnvConfig.envIndex, impl.context)
    }

    private fun setRxjavaDefaultHandler() {
        // Replaces RxJava's global error handler, which by default hands undeliverable errors to
        // the thread's uncaught-exception handler; here each error is logged or dropped, not
        // rethrown.
        RxJavaPlugins.setErrorHandler { e ->
            val throwable: Throwable? = if (e is UndeliverableException) {
                e.cause
            } else {
                e
            }
            if (NetworkUtil.isNetworkException(throwable)) {
                Logger3.i("AppImp", "setRxjavaDefaultHandler: Network Exception ${throwable!!.message}")
            } else if (throwable is InterruptedException || throwable?.cause is InterruptedException) {
                // 忽略中断异常
            } else if (throwable != null) {
                Logger3.e("AppImp", "setRxjavaDefaultHandler unhandled error: ${throwable.message}")
            }
        }
    }

    override fun getFinder(): EnvConfigFinder {
        return this.finder!!
    }

    /**
     * Builds the table on demand when it has no entries, then casts key 3, which initActors()
     * fills with WallpaperApiActorImpl.
     */
    override fun getWallpaperApi(): WallpaperApiActor {
        if (actors.isEmpty()) {
            initActors()
        }
        return actors[3] as WallpaperApiActor
    }

    override fun getIpcService(): IpcServer? {
        return IpcServer.locator.locate()
    }

    override fun getActor(key: Int): IpcHandler? {
        return actors[key]
    }

    override fun getIpcClient(): IIpcClientApi {
        // In the main process this only logs an error; the shared client is still returned.
        ContextUtil.assertInit().takeIf { it.getProcessName() == "main" }?.also {
            Logger3.e("AppImp", "ERROR：请勿在主进程调用此方法：getIpcClient")
        }
        return IIpcClientApi.instance
    }

    /**
     * Creates the client once under the instance lock from EnvConfig's apiBaseUrl, an empty
     * interceptor list and the inverse of isDebugEnv; later calls reuse it.
     */
    fun getHttpClient(): HttpClient {
        synchronized(this) {
            if (httpClient == null) {
                val config = EnvConfig.get()
                val baseUrl = config.apiBaseUrl
                val inters = ArrayList<okhttp3.Interceptor>()
                httpClient = ApiServiceMgr(baseUrl, !config.isDebugEnv, inters, null)
            }
        }
        return httpClient!!
    }

    /**
     * The nested getHttpClient() call re-enters the same monitor, which JVM locks allow, so it
     * cannot deadlock on itself.
     */
    override fun getHttpApi(): HttpApi {
        synchronized(this@AppImp) {
            if (httpApi == null) {
                httpApi = HttpApiImpl(getHttpClient())
            }
        }
        return httpApi!!
    }

    override fun setLaunchStatus(status: Int) {
        launchStatus = status
    }

    fun setFinder(finder: EnvConfigFinder) {
        this.finder = finder
    }

    override fun setActivity(activity: Activity?) {
        activityRef = if (activity != null) WeakReference(activity) else null
    }

    override fun startIpcService() {
        Logger3.i("AppImp", "IPC startIpcService() called")
        val service = IpcServer.locator.locate()
        service?.start() ?: Logger3.e("AppImp", "startIpcService: ipc module not found??")
    }

    override fun getLaunchStatusValue(): Int {
        return launchStatus
    }

    override fun initSensitiveActors() {
        Logger3.d("AppImp", "initSensitiveActors: ")
        // A separate HttpApiImpl over the shared client, not the instance cached by getHttpApi().
        actors[4] = HttpApiImpl(getHttpClient())
    }

    /**
     * Each call puts new instances under the fixed keys, replacing earlier ones; key 4 is left as
     * it was.
     */
    @Synchronized
    override fun initActors() {
        Logger3.i("AppImp", "initActors: ")
        actors[1] = TrackApiActorImpl()
        actors[2] = AppApiActor(this)
        actors[3] = WallpaperApiActorImpl(this)
        actors[5] = AccountApi.get().createApiActor()
        // 添加脚本更新Actor
        actors[7] = ScriptUpdateActor()
        // 添加下载Actor
        actors[90] = IDownloadApi.getInstance().actor()
    }

    override fun setChannel(channel: Int) {
        this.channel = channel
    }

    /**
     * Returns a new MmkvUserRepository on every call; the lock covers only construction.
     */
    override fun createCache(): DataCache {
        synchronized(this) {
            return MmkvUserRepository()
        }
    }

    override fun getChannel(): Int {
        return channel
    }

    override fun getProcessName(): String {
        return this.processName
    }

    override fun getScope(): CoroutineScope {
        return scope
    }

    /**
     * Like createCache(), builds a new repository per call instead of caching one.
     */
    override fun createPlanRepo(): RoleChgPlanRepo {
        synchronized(this) {
            return RoleRepoMmkvImpl()
        }
    }

    /**
     * 获取启动时间
     */
    override fun getStartTimeValue(): Long {
        return this.startTime
    }

    override fun getActivity(): Activity? {
        return activityRef?.get()
    }

    override fun getAppApi(): AppApiActor {
        if (actors.isEmpty()) {
            initActors()
        }
        return actors[2] as AppApiActor
    }

    /**
     * Reads the field without locking; while it is null, getRoleChangeMgr() builds the manager
     * first, and starts it in the main process.
     */
    override fun getChangeRoleRepo(): PlanRepository {
        return when (val mgr = roleChangeMgr) {
            null -> getRoleChangeMgr().getChangeRoleRepo()
            else -> mgr.getChangeRoleRepo()
        }
    }

    override fun initialize() {
        launchStatus = 0
        this.startTime = System.currentTimeMillis()
        // 注册事件总线
        EventBus.getDefault().register(this)
        val iEnvConfigProvider = EnvConfig.get()
        Logger3.d("AppImp", "init() ENV iEnvConfigProvider.getEnvIndex()=${iEnvConfigProvider.envIndex}")
        setRxjavaDefaultHandler()
        PreferenceUtil.ensureInit(context)
        // Runs on a plain background thread, so initialize() returns without waiting for user
        // config.
        if ("main" == this.processName) {
            Thread(Runnable {
                this.initUserConfig(iEnvConfigProvider, this)
            }).start()
        }
        // Assigned unconditionally, replacing any monitor that getNetworkMonitor() built before
        // initialize().
        netMonitor = NetworkMonitor(context)

    }

    override fun getNetworkMonitor(): NetworkMonitor {
        if (netMonitor == null) {
            // Double-checked locking on a string literal rather than the instance, so it never
            // waits on the other getters' monitor.
            synchronized("AppImp") {
                if (netMonitor == null) {
                    netMonitor = NetworkMonitor(context)
                }
            }
        }
        return netMonitor!!
    }

    override fun createRoleNameRepo(): RoleNameProvider {
        return RoleNameRepoImpl()
    }

    override fun isMainProcess(): Boolean {
        return "main" == processName
    }

    /**
     * Builds the manager once with a fresh RoleChgPlanRepoImpl and name repository; only the main
     * process starts it, so other processes get an unstarted instance.
     */
    @Synchronized
    override fun getRoleChangeMgr(): RoleChangeMgrImpl {
        if (roleChangeMgr == null) {
            val app: Application = ContextUtil.getContext()
            val planRepo = RoleChgPlanRepoImpl()
            val nameRepo = createRoleNameRepo()
            roleChangeMgr = RoleChangeMgrImpl(app, this, planRepo, nameRepo)
            if ("main" == processName) {
                roleChangeMgr!!.start()
            }
        }
        return roleChangeMgr!!
    }

    override fun restartRoleChangeMgr() {
        Logger3.i("AppImp", "restartRoleChangeManager() called")
        // Shares the monitor of @Synchronized getRoleChangeMgr(), so quit-and-rebuild is atomic
        // for other callers; clearing the field is what forces a new instance.
        synchronized(this@AppImp) {
            roleChangeMgr?.quit()
            roleChangeMgr = null
            roleChangeMgr = getRoleChangeMgr()

        }
    }

    override fun getUserInfoManager(): UserInfoManager = userInfoMgr

    override fun getWallpaperState(): WallpaperState = wallpaperState

    override fun getWallpaperController(): WallpaperController = wpController

    override fun getPendantManager(): com.wx.support.data.PendantStateManager = pendantStateMgr

    override fun getWallpaperManager(): com.wx.support.data.WallpaperDataManager = wallpaperDataMgr

    @Subscribe
    fun onEvent(event: EventActionBean?) {
        if (event == null) {
            return
        } else {
            // Only the "main_init_sdk" flag is recognised, and it is just logged; null or any
            // other event returns with no effect.
            if (event.eventFlag == "main_init_sdk") {
                Logger3.i("AppImp", "onEvent:  main_init_sdk_key")
            } else {
                return
            }
        }
    }
}
