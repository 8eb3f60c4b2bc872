/*
 * Turns EventBus events carrying an EventActionBean into fragment results, JS bridge calls,
 * dialogs and persisted flags for the web page hosted by the fragment. The observer registers with
 * EventBus in onCreate and unregisters in onDestroy. The pageLoaded flag holds back login
 * callbacks and role-change tips until the H5 load-finish event arrives. A role-change message
 * from a refresh event is cached in pendingRoleChangeMsg and shown on the next onResume, with a
 * reload when OK is pressed. The pausedBySelfStart flag is set when the overlay-permission
 * settings page opens; the next onResume clears it and starts the pendant if permission was
 * granted.
 */
package com.wx.desktop.bathmos.logic.observer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.logic.LiveBgManager
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import app.ui.dialog.CommonDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.json.JSONObject
import pendant.PendantApi2

/**
 * 处理洗澡猫自己的业务逻辑；
 */
class BathMosEventObserver(
    private val fragment: WebFragmentHost,
    private val jsApi: JsBridge,
    private val sessionViewModel: SessionViewModel
) : DefaultLifecycleObserver {

    /**
     * 切换角色的消息，用于当前页面不可见时，缓存一下，当页面可见时，显示；
     */
    private var pendingRoleChangeMsg: String? = null

    /**
     * Set to true only by the load-finish event and never reset. While it is false, login
     * callbacks are dropped and onResume shows no role-change tip.
     */
    private var pageLoaded = false

    /**
     * 打开悬浮窗权限设置页时置位，返回后检查权限并启动挂件；
     */
    private var pausedBySelfStart = false
    /**
     * Holds the coroutine from doPendingChangeRolePlan. It is cancelled before each new launch and
     * in onDestroy, so at most one of these coroutines runs at a time.
     */
    private var pendingJob: Job? = null

    /**
     * Built only when the first wallpaper-end event arrives.
     */
    private val wallpaperObserver: NewBathWallpaperObserver by lazy {
        NewBathWallpaperObserver(fragment, sessionViewModel)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Pairs with the unregister call in onDestroy; events posted outside that window never
        // reach onEvent.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        pendingRoleChangeMsg = null
        pendingJob?.cancel()
    }

    @Subscribe
    @SuppressLint("CheckResult")
    fun onEvent(event: EventActionBean) {
        Logger.i(TAG, " event ${event.eventFlag}")
        // Dispatches on the eventFlag string; any flag not listed falls through to the else branch
        // and is ignored.
        when (event.eventFlag) {
            EVENT_SELF_OPEN_PAGE -> {
                fragment.hostActivity?.apply {
                    Logger.d(TAG, "onEvent: mengbao EVENT_SELF_OPEN_PAGE pausedBySelfStartOtherActivity ${event.jsonData}")
                    // 容器自己打开页面，需要设置标志
                    (this as NewBathMosActivity).setPausedBySelfStartOtherActivity(true)
                }
            }

            KEY_H5_LOAD_FINISH -> {
                // 页面加载完成
                AndroidSchedulers.mainThread().scheduleDirect {
                    notifyH5LoadFinish()
                }

                pageLoaded = true
                doPendingChangeRolePlan()
            }

            KEY_H5_LOAD_FAIL -> {
                // eventData must be a WebCodeError here; it is forwarded to the fragment under the
                // key result.
                sendFragmentResult(
                    KEY_H5_LOAD_FAIL,
                    bundleOf("result" to (event.eventData as WebCodeError))
                )
            }

            KEY_H5_BACK_FINISH -> {
                // H5 退出界面
                sendFragmentResult(KEY_H5_BACK_FINISH, Bundle.EMPTY)
            }
            Intent.ACTION_LOCALE_CHANGED -> {
                event.jsonData.apply {
                    Logger.d(TAG, "onEvent ACTION_LOCALE_CHANGED $this")
                    // Finishes the host activity and asks for a reload, passing the event's
                    // jsonData as newLangUrl.
                    fragment.hostActivity?.finish()
                    sendFragmentResult(
                        WEB_CONTAINER_RELOAD,
                        bundleOf("from" to Intent.ACTION_LOCALE_CHANGED, "newLangUrl" to this)
                    )
                }
            }
            KEY_BATHMOS_EVENT_LOGIN_CALLBACK -> {
                val res = event.jsonData
                // A null or blank login result is logged and dropped.
                if (res.isNullOrBlank()) {
                    Logger.e(TAG, "onEvent: $KEY_BATHMOS_EVENT_LOGIN_CALLBACK res is null")
                    return
                }
                // If the page has not loaded yet, the login result is discarded rather than
                // cached.
                if (pageLoaded) {
                    jsApi.callJS(JS_FUN_ON_LOGIN_FINISH, res, true)
                } else {
                    Logger.d(TAG, "onEvent: $KEY_BATHMOS_EVENT_LOGIN_CALLBACK, not load finished")
                }
            }

            KEY_BATHMOS_EVENT_BATH_REFRESH_NOW -> {
                // Any eventData that is not a Bundle ends the handler silently.
                val bundle = event.eventData as? Bundle ?: return
                val roleId = bundle.getInt("role_id", 0)
                val from = bundle.getString("from", null)
                val msg = bundle.getString("msg", null)
                val now = bundle.getBoolean("now", false)
                Logger.i(TAG, " onEvent: roleId=$roleId,from=$from,now=$now")
                // With msg "hi" and now=false, the message is cached for onResume. With now=true,
                // the page reloads at once whatever msg holds. With an empty msg and now=false,
                // nothing happens.
                if (!TextUtils.isEmpty(msg) && !now) {
                    pendingRoleChangeMsg = msg
                } else if (now) {
                    // 立即重启
                    sendFragmentResult(WEB_CONTAINER_RELOAD, Bundle.EMPTY)
                }
            }

            KEY_H5_EVENT_OPEN_SYSTEM_OVER -> {
                showOverlayPermissionDialog()
            }

            KEY_BATHMOS_EVENT_SET_WALLPAPER_END -> {
                // Unlike the refresh event, this is a hard cast, so eventData must be a Bundle.
                val bundle = event.eventData as Bundle
                val code = bundle.getInt("code", 0)
                val msg = bundle.getString("msg", "no error msg")
                wallpaperObserver.logResult(code, msg)
            }
            KEY_EVENT_ON_LOGOUT -> {
                pendingRoleChangeMsg = null
                // Clears both the cached message and the persisted one, so neither onResume nor
                // doPendingChangeRolePlan shows a tip after logout.
                SpUtils.setRoleChgPendingDialogMsg(null)
            }
            KEY_EVENT_START_OTHER_APP_OR_ACTIVITY_BY_MYSELF -> {
                // 启动其他 app 的 activity 或者自己本 app 的其他第三方 activity
                Logger.d(TAG, "onEvent: pausedBySelfStartOtherActivity EVENT_START_OTHER_APP_OR_ACTIVITY_BY_MYSELF")

                try {
                    // toBoolean yields true only for "true", ignoring case. The catch also covers
                    // the cast failing when hostActivity is null or of another type.
                    val start = event.jsonData.toBoolean()
                    (fragment.hostActivity as NewBathMosActivity).setPausedBySelfStartOtherActivity(start)
                } catch (e: Throwable) {
                    Logger.e(TAG, "onEvent: EVENT_START_OTHER_APP_ACTIVITY", e)
                }
            }
            EVENT_UPDATE_HOLIDAY_RESOURCE -> {
                try {
                    // Text that is not a number throws here; the catch logs it and no holiday
                    // resource is requested.
                    val role = event.jsonData.toInt()
                    LiveBgManager.requestHolidayRes(role)
                } catch (e: Exception) {
                    Logger.d(
                        TAG,
                        "onEvent: UPDATE_HOLIDAY_RESOURCE error, role=${event.jsonData}",
                        e
                    )
                }

            }
            else -> Unit
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger.i(TAG, " onResume")
        // Runs only after the page has loaded. apply returns its non-null receiver, so the ?:
        // branch runs only when no message is cached. A cached message is shown with reload=true
        // and then cleared.
        if (pageLoaded)
            pendingRoleChangeMsg?.apply {
                createRoleChangeTipDialog(true, this)
                pendingRoleChangeMsg = null
            } ?: doPendingChangeRolePlan()

        // pausedBySelfStart is consumed once per settings round trip. The pendant starts only if
        // overlay permission is now granted; otherwise the flag is just cleared.
        fragment.hostActivity?.apply {
            if (!pausedBySelfStart)
                return@apply

            pausedBySelfStart = false
            if (Settings.canDrawOverlays(ContextUtil.application)) {
                PendantApi2.PROVIDER.get().startPendant(
                    this,
                    TAG,
                    StartPendantOption(true, true)
                )
            }
        }
    }

    private inline fun notifyH5LoadFinish() {
        sendFragmentResult(KEY_H5_LOAD_FINISH, Bundle.EMPTY)
    }

    private fun sendFragmentResult(requestKey: String, b: Bundle) {
        // When the fragment is not added, the result is dropped with a warning instead of being
        // delivered.
        if (fragment.fragment.isAdded) {
            fragment.fragment.setFragmentResult(requestKey, b)
        } else {
            Logger.w(TAG, "setFragmentResult: $requestKey not handled. fragment not added.")
        }
    }

    /**
     * 清除待切换角色任务；如有缓存的切换提示且仍是当前角色，在主线程弹出提示；
     */
    private fun doPendingChangeRolePlan() {
        // Cancels any earlier run so that two coroutines do not consume the same persisted
        // message.
        pendingJob?.cancel()

        pendingJob = ContextUtil.initializer.scope.launch {
            try {
                Logger.i(TAG, "doPendingChangeRolePlan: 清除待切换任务，由小窝处理")
                // The pending role change is cleared on every run, before the dialog message is
                // read.
                SpUtils.savePendingRoleChange(null)
                val persistMsg = SpUtils.getRoleChgPendingDialogMsg()
                if (TextUtils.isEmpty(persistMsg)) {
                    Logger.d(TAG, "doPendingChangeRolePlan onComplete")
                    return@launch
                }

                // The stored message is cleared before parsing, so a message that fails to parse
                // is not read again.
                SpUtils.setRoleChgPendingDialogMsg(null)

                // The stored message is expected to be JSON with msg and roleId. For
                // {"msg":"m","roleId":3}, the tip shows only when the current role id is 3. A
                // missing key throws JSONException, which the catch logs.
                val jsonObject = JSONObject(persistMsg)
                val msg = jsonObject.getString("msg")
                val roleId = jsonObject.getInt("roleId")

                val currentRoleId = SpUtils.getRoleId()
                Logger.i(TAG, "doPendingChangeRolePlan: roleId=${roleId}, currentRoleId=$currentRoleId")

                if (currentRoleId == roleId) {
                    // The dialog is built on the main thread.
                    withContext(Dispatchers.Main) {
                        createRoleChangeTipDialog(false, msg)
                    }
                }
            } catch (e: Throwable) {
                Logger.e(TAG, " doPendingChangeRolePlan: ", e)
            }
        }
    }

    /**
     * reload is true for the message cached from a refresh event (onResume path) and false for the
     * persisted message from doPendingChangeRolePlan.
     */
    private fun createRoleChangeTipDialog(reload: Boolean, msg: String) {
        if (TextUtils.isEmpty(msg)) {
            Logger.d(TAG, "createRoleChangeTipDialog: no other process msg")
            return
        }

        Logger.i(TAG, "createRoleChangeTipDialog  msg is $msg,reload=$reload")
        // Also clears the persisted message, so doPendingChangeRolePlan cannot show the same tip
        // again.
        SpUtils.setRoleChgPendingDialogMsg(null)

        fragment.hostActivity?.apply {
            val roleChangeDialog = CommonDialog.Builder(fragment.hostActivity).setTitle(R.string.hint)
                    .setMessage(msg).setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                        (this as NewBathMosActivity).setRoleChangeTipsDialog(null)
                        if (reload) {
                            // 重启
                            fragment.fragment.setFragmentResult(WEB_CONTAINER_RELOAD, Bundle.EMPTY)
                        }
                    }.create()
            (this as NewBathMosActivity).setRoleChangeTipsDialog(roleChangeDialog)
        }
    }

    /**
     * 悬浮窗权限提示，取消时关闭挂件并通知 H5；
     */
    private fun showOverlayPermissionDialog() {
        fragment.hostActivity?.apply {
            val overlayPermissionDialog = CommonDialog.Builder(this).apply {
                setTitle(R.string.hint)
                setMessage(getString(R.string.flaot_permis_msg))
                setPositiveButton(resources.getString(R.string.open_btn)) { dialog, _ ->
                    dialog.dismiss()
                    // This path sets pausedBySelfStart, so the next onResume checks the
                    // permission.
                    openSystemOverlayPermissionPage()
                }

                setNegativeButton(resources.getString(R.string.cancle)) { dialog, _ ->
                    dialog.dismiss()
                    // Cancelling turns off the no-disturb state and the pendant, then calls the H5
                    // EnterForeground function with callBackLoginPage=false.
                    SpUtils.setNoDisturbState(false)
                    SpUtils.setPendantEnabled(false)

                    val params = JSONObject().apply {
                        put("callBackLoginPage", false)
                    }
                    jsApi.callJS(JS_FUN_ON_EVENT_ENTER_FOREGROUND, params.toString())
                }
            }.create()
            overlayPermissionDialog.show()
        }
    }

    private fun openSystemOverlayPermissionPage() {
        fragment.hostActivity?.apply {
            Logger.d(TAG, "openSystemOverlayPermissionPage: pausedBySelfStartOtherActivity ")
            val activity = this as NewBathMosActivity
            // Sets both the activity's flag and this observer's pausedBySelfStart, which onResume
            // consumes.
            activity.setPausedBySelfStartOtherActivity(true)
            pausedBySelfStart = true
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The package URI opens the overlay settings page for this app.
            intent.data = Uri.parse("package:" + activity.packageName)
            this.startActivity(intent)
        }
    }

    /**
     * Event flags matched in onEvent, fragment result request keys and JS function names.
     */
    companion object {
        private const val TAG = "BathMosEventObserver"
        private const val EVENT_SELF_OPEN_PAGE = "EVENT_SELF_OPEN_PAGE"
        private const val KEY_H5_LOAD_FINISH = "h5_load_finish"
        private const val KEY_H5_LOAD_FAIL = "h5_fail"
        private const val KEY_H5_BACK_FINISH = "h5_back_finish"
        private const val WEB_CONTAINER_RELOAD = "reload"
        private const val KEY_BATHMOS_EVENT_LOGIN_CALLBACK = "BATHMOS_LOGIN_CALLBACK"
        private const val JS_FUN_ON_LOGIN_FINISH = "OnLoginFinish"
        private const val KEY_BATHMOS_EVENT_BATH_REFRESH_NOW = "BATHMOS_REFRESH"
        private const val KEY_H5_EVENT_OPEN_SYSTEM_OVER = "open_system_over"
        private const val KEY_BATHMOS_EVENT_SET_WALLPAPER_END = "bath_set_wallpaper_end"
        private const val KEY_EVENT_ON_LOGOUT = "EVENT_ON_LOGOUT"
        private const val KEY_EVENT_START_OTHER_APP_OR_ACTIVITY_BY_MYSELF = "EVENT_START_OTHER_APP_ACTIVITY"
        private const val EVENT_UPDATE_HOLIDAY_RESOURCE = "UPDATE_HOLIDAY_RESOURCE"
        private const val JS_FUN_ON_EVENT_ENTER_FOREGROUND = "EnterForeground"
    }
}
