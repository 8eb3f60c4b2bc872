/*
 * Turns app show and gone notifications into events, debounces them and decides whether the
 * pendant (桌宠) reacts. notifyAppShow sends whitelisted packages as type 0 and all others as type
 * 1, while notifyAppGone always sends type 1. Events pass through a 70 ms debounce on a
 * PublishSubject and are handled on the main thread. There, a no-disturb flag, the dismissed flag,
 * and lock-screen and whitelist checks choose which PendantManager call to make. The companion
 * holds two static flags, which each check rewrites and which isOnPictorial and canShowOnPictorial
 * read. createAndRegister builds the handler, whose init prepares the whitelist and the subject,
 * and then registers the whitelist with the desktop adapter.
 */
package com.misadex.ipspace.pd.controller.appswitch

import android.content.Context
import app.ping.PingHelper
import com.misadex.ipspace.pd.controller.PendantManager
import com.wx.desktop.common.util.ScreenDataManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import desktop.api.DesktopApiAdapter
import desktop.api.LauncherCallback
import app.util.NetworkUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import logging.Logger
import pendant.IPendantApi
import java.util.concurrent.TimeUnit

/**
 * Each instance owns the event subject and two subscriptions. unRegister disposes them and unbinds
 * the adapter.
 */
class AppSwitchHandler(
    private val context: Context,
    val pendantManager: PendantManager
) {

    companion object {

        /**
         * Written only by checkLockOn. It is true only when all five conditions there pass, and
         * isOnPictorial reads it.
         */
        private var lockOnPictorial = false

        /**
         * Last result of checkShowLockOnPictorial. It lives in the companion, so every handler
         * instance shares it.
         */
        private var pendantMenuSwitch = false

        /**
         * 是否显示桌宠：乐划锁屏场景，或非锁屏的白名单场景
         */
        fun shouldShowPendant(pendantManager: PendantManager, context: Context, pkg: String): Boolean {
            // This runs on every call because it also updates the static flags and pendant
            // interactivity. isScreenPresentShow is evaluated only when this returns false.
            val lockOn = checkShowLockOnPictorial(pendantManager, context, pkg)
            return lockOn || isScreenPresentShow(context, pkg)
        }

        /**
         * 非锁屏状态下是否显示桌宠
         */
        fun isScreenPresentShow(context: Context, pkg: String): Boolean {
            // 1.非锁屏状态 && 2.在白名单内 && 3.不是乐划锁屏
            val checkScreenPresentShow = !NetworkUtil.isKeyguardLocked(context) && AppSwitchWhiteList.isInWhiteList(pkg) && !pkg.contains("com.heytap.pictorial")
            Logger.log.i("AppSwitchHandler", "checkScreenPresentShow = $checkScreenPresentShow")
            return checkScreenPresentShow
        }

        /**
         * 检查是否满足在锁屏上显示桌宠的条件
         */
        fun checkLockOn(context: Context, pkg: String): Boolean {
            // Every early return below therefore leaves isOnPictorial reporting false.
            lockOnPictorial = false // ☆ 确保每次 check 前都重置为 false
            // 1.是锁屏状态 && 2.是乐划锁屏或在白名单内（排除桌面） && 3.不在隐藏乐划时间内 && 4.showWhenLocked && 5.有乐划功能
            if (!NetworkUtil.isKeyguardLocked(context)) {
                Logger.log.i("AppSwitchHandler", "checkShowLockOnPictorial isKeyguardLocked : false")
                return false
            }
            // Passes if the package is in isInWhiteListExceptLauncher or its name contains the
            // pictorial package. For example, a launcher package not matching that name stops
            // here.
            if (!AppSwitchWhiteList.isInWhiteListExceptLauncher(pkg) && !pkg.contains("com.heytap.pictorial")) {
                Logger.log.i("AppSwitchHandler", "checkLockOn isInWhiteListExceptLauncher : false")
                return false
            }
            // While the hide time is active (unset or still in the future), the pendant is kept
            // off the lock screen.
            if (isHideCodTimeActive()) {
                Logger.log.i("AppSwitchHandler", "checkLockOn hideCodTimeCheck : false")
                return false
            }
            if (!SpUtils.getShowWhenLocked()) {
                Logger.log.i("AppSwitchHandler", "checkLockOn getShowWhenLocked : false")
                return false
            }
            if (!SpUtils.isHasLeHuaFunction()) {
                Logger.log.d("AppSwitchHandler", "checkLockOn getHasLeHuaFunction : false")
                return false
            }
            Logger.log.i("AppSwitchHandler", "checkLockOn isLockOnPictorial : true")
            lockOnPictorial = true
            return lockOnPictorial
        }

        /**
         * 乐划锁屏场景下，控制是否显示桌宠
         */
        fun checkShowLockOnPictorial(pendantManager: PendantManager, mContext: Context, pkg: String): Boolean {
            // This local shadows the companion field, which is why the next line assigns through
            // the class name.
            val pendantMenuSwitch = checkLockOn(mContext, pkg)
            AppSwitchHandler.pendantMenuSwitch = pendantMenuSwitch
            // Interactivity follows the lock-screen result and is switched off whenever any lock
            // condition fails.
            pendantManager.setPendantInteractive(pendantMenuSwitch)
            Logger.log.i(
                "AppSwitchHandler",
                "checkShowLockOnPictorial pendantMenuSwitch： $pendantMenuSwitch，pkg = $pkg"
            )
            return pendantMenuSwitch
        }

        /**
         * 是否处于乐划锁屏状态
         */
        @JvmStatic
        fun isOnPictorial(): Boolean {
            Logger.log.i("AppSwitchHandler", "isOnPictorial " + lockOnPictorial)
            return lockOnPictorial
        }

        /**
         * True only when the last checkShowLockOnPictorial result and the stored showWhenLocked
         * flag are both true.
         */
        fun canShowOnPictorial(): Boolean {
            val showWhenLocked: Boolean = SpUtils.getShowWhenLocked()
            val hasLeHuaFunction: Boolean = SpUtils.isHasLeHuaFunction()
            Logger.log.i("AppSwitchHandler", "showWhenLocked :$showWhenLocked"
                + ",hasLeHuaFunction :$hasLeHuaFunction" + " ,pendantMenuSwitch :" + pendantMenuSwitch)
            return pendantMenuSwitch && showWhenLocked
        }

        /**
         * 隐藏乐划锁屏时间检查
         * 未设置时间（-1）或时间未到时返回 true；
         * 时间已过且开关关闭时，重新打开 showWhenLocked
         *
         * @return
         */
        private fun isHideCodTimeActive(): Boolean {
            var isCtIn = true
            val hideLeHuaCodTime: Long = SpUtils.getHideLeHuaCodTime()
            // A stored time later than now keeps isCtIn true. The value -1 is always treated as
            // active. For example, with a stored time of 5000 and now at 3000, the result is true.
            if (hideLeHuaCodTime != -1L && hideLeHuaCodTime <= System.currentTimeMillis()) {
                isCtIn = false
            }
            // If the time has passed and is positive, showWhenLocked is turned back on. For
            // example, stored 1000 with now 3000 returns false and reopens the flag. A stored 0
            // also returns false, but the > 0 guard leaves the flag unchanged.
            if (!isCtIn && hideLeHuaCodTime > 0 && !SpUtils.getShowWhenLocked()) {
                SpUtils.setShowWhenLocked(true)
            }
            Logger.log.i(
                "AppSwitchHandler",
                "hideCodTimeCheck  isCtIn : $isCtIn ,getHideLeHuaCodTime : $hideLeHuaCodTime"
            )
            return isCtIn
        }

        /**
         * 当前顶层 App 是否在白名单中
         */
        @JvmStatic
        fun isInWhiteListApp(): Boolean {
            var result = false
            // Without an adapter the answer is false. blockingGet below waits on the calling
            // thread for the query result.
            val adapter = DesktopApiAdapter.getInstance() ?: return false
            // Any exception from the query, including one raised by blockingGet, leaves the result
            // false.
            try {
                val component = adapter.queryDefaultComponent().blockingGet()
                if (component != null) {
                    result = AppSwitchWhiteList.isInWhiteList(component.packageName)
                }
                Logger.log.i("AppSwitchHandler", "isInWhiteListApp : $result")
            } catch (e: Exception) {
                // ignore
            }
            return result
        }

        /**
         * Static entry point. show routes to notifyAppShow and otherwise to notifyAppGone. With a
         * null handler the event is only logged and dropped.
         */
        fun onAppSwitch(appSwitchHandler: AppSwitchHandler?, show: Boolean, pkg: String, dismissed: Boolean = true) {
            Logger.log.d("AppSwitchHandler", "onAppSwitch: show = $show ,pkg=$pkg")
            if (appSwitchHandler != null) {
                if (show) {
                    appSwitchHandler.notifyAppShow(pkg, dismissed)
                } else {
                    appSwitchHandler.notifyAppGone(pkg, dismissed)
                }
            } else {
                Logger.log.e("AppSwitchHandler", "onAppSwitch: ERROR appSwitchListener = null")
            }
        }

        /**
         * 开启监听.
         */
        fun createAndRegister(context: Context, pendantManager: PendantManager) : AppSwitchHandler {
            Logger.log.i("AppSwitchHandler", "registerAppSwitch")
            // The constructor has already run init (whitelist setup and subject subscription)
            // before registration, so the handler can accept notifications from then on.
            val handler = AppSwitchHandler(context, pendantManager)
            handler.registerAppSwitch()
            return handler
        }
    }


    /**
     * Subscription to the debounced stream, captured in onSubscribe and disposed in unRegister.
     */
    private var subscription: Disposable? = null
    /**
     * Holds only the most recent top-activity query from addActivityInterrupt. unRegister disposes
     * it.
     */
    private var interruptSubscription: Disposable? = null

    /**
     * app 前后台切换事件源
     */
    private var appSwitchSubject: PublishSubject<AppSwitchEvent>? = null

    init {
        // Launcher packages are added to the whitelist, so returning to the home screen becomes a
        // type-0 event in onAppExit.
        AppSwitchWhiteList.initialize()
        AppSwitchWhiteList.addPackages(AppSwitchWhiteList.launcherPackages)
        // Creates the subject that notifyAppShow and notifyAppGone push events into.
        initAppSwitchEventHandler(context)
    }

    /**
     * 防抖设置，对于快速切换的情况只保留最后出现的事件
     *
     * 主线程延时防抖
     */
    private fun initAppSwitchEventHandler(context: Context) {
        appSwitchSubject = PublishSubject.create()
        // Debounce emits an event only after 70 ms with no newer one. For example, events at 0 ms
        // and 40 ms yield only the 40 ms event, delivered at about 110 ms.
        appSwitchSubject!!.debounce(70, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AppSwitchEvent> {

                override fun onSubscribe(d: Disposable) {
                    Logger.log.d("AppSwitchHandler", "onSubscribe: ")
                    subscription = d
                }

                override fun onNext(event: AppSwitchEvent) {
                    Logger.log.i("AppSwitchHandler", "appSwitchSubject onNext: $event")
                    // Events are processed only while SpUtils.isNoDisturbState() returns true.
                    // Otherwise they are logged and discarded.
                    if (!SpUtils.isNoDisturbState()) {
                        Logger.log.w("AppSwitchHandler", "pendant 未打开")
                        return
                    }
                    // Dismissed events skip the visibility checks and go to handleEvent. There,
                    // type 1 calls onForegroundPackage instead of onPackageStopped.
                    if (event.isDismissed) {
                        handleEvent(event)
                        return
                    }
                    // Type 0 goes through shouldShowPendant, which also rewrites the static
                    // lock-screen flags. When it returns false, nothing is sent to the pendant.
                    if (event.eventType == 0) {
                        if (shouldShowPendant(pendantManager, context, event.eventId)) {
                            addActivityInterrupt(event.eventId) {
                                pendantManager.onPackageEvent(event.eventId, "exit_app")
                            }
                        }
                    } else {
                        Logger.log.d("AppSwitchHandler", "appSwitchSubject 顶层app不在白名单内 ")
                        // A type-1 event that is not dismissed always stops the pendant for that
                        // package.
                        pendantManager.onPackageStopped(event.eventId);
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.log.e("AppSwitchHandler", "appSwitchSubject onError: ", e)
                }

                override fun onComplete() {
                    Logger.log.i("AppSwitchHandler", "onComplete")
                }
            })
    }

    private fun onAppExit(pkg: String, dismissed: Boolean) {
        Logger.log.i(
            "AppSwitchHandler",
            "从某个应用退出, 回到桌面或切换到白名单app ："
                    + pkg + ", curTime = " + System.currentTimeMillis()
        )
        // Only whitelisted packages, launchers included, become type-0 events. Any other package
        // is forwarded as type 1.
        if (AppSwitchWhiteList.isInWhiteList(pkg)) {
            appSwitchSubject!!.onNext(AppSwitchEvent(pkg, 0, dismissed))
            // A launcher return saves the time through ScreenDataManager. Other whitelisted apps
            // request a ping only while the keyguard is not locked.
            if (AppSwitchWhiteList.launcherPackages.contains(pkg)) {
                ScreenDataManager.getInstance().requestSaveTimeIntoHome()
            }else{
                if (!NetworkUtil.isKeyguardLocked(ContextUtil.getApplication())) {
                    PingHelper().requestPing("3")
                }
            }
        } else {
            Logger.log.i(
                "AppSwitchHandler",
                "从某个应用退出, 回到桌面或切换到白名单app失败 进入下层应用 s=$pkg"
            )
            onDesktopAppExit(pkg, dismissed)
        }
    }

    private fun onDesktopAppExit(pkg: String, dismissed: Boolean) {
        Logger.log.i(
            "AppSwitchHandler", "从桌面应用 ：$pkg"
                    + " 退出，进入到其他app了,curTime = " + System.currentTimeMillis() + " "
        )
        // Reads the field once into a local, so after unRegister clears the subject, the event is
        // simply dropped.
        val subject = appSwitchSubject
        if (subject != null) {
            subject.onNext(AppSwitchEvent(pkg, 1, dismissed))
        }
    }

    /**
     * 最终的事件处理，附带 activity 的拦截逻辑
     */
    private fun addActivityInterrupt(pkg: String, callback: () -> Unit) {
        // Packages outside IPendantApi.getLauncherPackages() run the callback at once. Only
        // launcher packages wait for the top-activity check.
        if (!IPendantApi.getLauncherPackages().contains(pkg)) {
            callback()
            return
        }
        val adapter = DesktopApiAdapter.getInstance()
        if (adapter == null) {
            callback()
            return
        }

        // The query runs on the computation scheduler and its result is observed on the main
        // thread, so the callback runs on the main thread.
        val single = adapter.queryDefaultComponent()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

        interruptSubscription = single.subscribe({ topActivityComponentName ->
            Logger.log.i("AppSwitchHandler", "topActivityComponentName: $topActivityComponentName")
            // If the top activity's class name contains .AddItemActivity, the callback is skipped
            // and the pendant receives no exit_app. A query error still runs the callback.
            val result = topActivityComponentName.className.contains(".AddItemActivity")
            if (result) {
                Logger.log.i("AppSwitchHandler", "enter AddItemActivity,just return ")
            } else {
                callback()
            }
        }, { throwable ->
            Logger.log.e("AppSwitchHandler", "getTopActivityComponentName", throwable)
            callback()
        })
    }

    /**
     * Reached only for dismissed events. Type 0 sends exit_app, and any other type reports the
     * package as being in the foreground.
     */
    private fun handleEvent(event: AppSwitchEvent) {
        if (event.eventType == 0) {
            pendantManager.onPackageEvent(event.eventId, "exit_app");
        } else {
            pendantManager.onForegroundPackage(event.eventId)
        }
    }

    /**
     * 注册监听
     */
    fun registerAppSwitch() {
        try {
            // With an empty whitelist, nothing is registered with the desktop adapter.
            if (AppSwitchWhiteList.getWhiteList().isEmpty()) {
                Logger.log.i("AppSwitchHandler", "registerAppSwitch changWhiteList == null || changWhiteList.length == 0")
                return
            }
            val listOfPackageName = AppSwitchWhiteList.getWhiteList().toTypedArray()
            Logger.log.i("AppSwitchHandler", "registerAppSwitch changWhiteList : " + listOfPackageName.size)
            // 向桌面进行注册
            val adapter = DesktopApiAdapter.getInstance()
            // Any earlier binding is unbound first. The whitelist package names are then passed to
            // requestPermissions along with an empty first array and a callback with no overrides.
            adapter?.unbind(context)
            adapter?.requestPermissions(
                context, arrayOf(), listOfPackageName,
                object : LauncherCallback() {

            })
        } catch (e: Exception) {
            // The exception is logged by message only and not rethrown, so the handler remains in
            // use for notifications.
            Logger.log.e("AppSwitchHandler", "registerAppSwitch: " + e.message)
        }
    }

    /**
     * Unbinds the adapter, disposes both subscriptions, then completes and clears the subject.
     * Only init creates a subject, so unRegister cannot be undone on the same instance.
     */
    fun unRegister(context: Context) {
        Logger.log.i("AppSwitchHandler", "unRegister")
        DesktopApiAdapter.getInstance()?.unbind(context)
        subscription?.dispose()
        subscription = null

        interruptSubscription?.dispose()
        interruptSubscription = null

        appSwitchSubject?.onComplete()
        appSwitchSubject = null
    }

    /**
     * A gone notification always emits a type-1 event, whatever the whitelist holds.
     */
    fun notifyAppGone(pkg: String, dismissed: Boolean) {
        Logger.log.d("AppSwitchHandler", "onSdkApiNotifyAppGone() called $pkg")
        onDesktopAppExit(pkg, dismissed)
    }

    /**
     * A show notification is routed through onAppExit: a whitelisted package becomes type 0, and
     * any other package becomes type 1.
     */
    fun notifyAppShow(pkg: String, dismissed: Boolean) {
        Logger.log.d("AppSwitchHandler", "onSdkApiNotifyAppShow() called $pkg")
        onAppExit(pkg, dismissed)
    }
}
