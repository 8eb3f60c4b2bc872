/*
 * Turns EventBus events into actions on a web page fragment, for as long as the fragment's
 * lifecycle is between onCreate and onDestroy. Each EventActionBean flag maps to one of four
 * things: a fragment result on the host fragment, a permission dialog, a wallpaper result
 * callback, or a message stored for later. onResume acts on that stored state once the H5 page has
 * loaded. It either shows the stored cross-process message with a reload option, or checks SpUtils
 * for a pending role-change message on an IO thread. The overlay permission path spans several
 * calls: the dialog sets a flag and opens system settings, and the next onResume starts the
 * pendant if the permission was granted.
 */
package com.wx.desktop.bathmos.observer

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.wx.desktop.api.pendant.IPendantApiProvider
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.vm.SessionViewModel
import com.wx.desktop.bathmos.web.BathWebFragment
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import dialog.DialogUtils
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable
import logging.Logger3
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 页面事件观察者
 */
class BathMosEventObserver(
    private val fragment: BathWebFragment,
    private val jsApi: BathJsApi,
    private val sessionViewModel: SessionViewModel
) : DefaultLifecycleObserver {
    /**
     * Set to true only when "h5_load_finish" arrives and never reset, so onResume shows no message
     * dialogs before the page has loaded once.
     */
    private var h5Loaded = false
    /**
     * Message from a "BATHMOS_REFRESH" event that is kept until the next resume. It is cleared in
     * onDestroy, or when its dialog is confirmed.
     */
    private var eventOtherProcessMsg: String? = null
    /**
     * Holds only the latest role-change subscription; each resume replaces it, so onDestroy
     * disposes only the most recent one.
     */
    private var disposable: Disposable? = null

    /**
     * Created only when the first "bath_set_wallpaper_end" event arrives.
     */
    private val _wallpaperObserver: NewBathWallpaperObserver by lazy { NewBathWallpaperObserver(
        fragment,
        sessionViewModel
    ) }

    override fun onCreate(owner: LifecycleOwner) {
        // Balanced by EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        eventOtherProcessMsg = null
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    /**
     * With EventBus's default thread mode, this runs on whatever thread posted the event.
     */
    @SuppressLint("CheckResult")
    @Subscribe
    fun onEvent(event: EventActionBean) {
        Logger3.logger.info("BathMosEventObserver", " event ${event.eventFlag}")
        if (TextUtils.equals(event.eventFlag, Intent.ACTION_LOCALE_CHANGED)) {
            val jsonData = event.jsonData
            Logger3.logger.debug("BathMosEventObserver", "onEvent ACTION_LOCALE_CHANGED $jsonData")
            // After a locale change the activity is finished, and a reload carrying the new
            // language URL from jsonData is still sent to the host fragment.
            fragment.activity()?.finish()
            sendFragmentResult(
                "reload",
                bundleOf(
                    "from" to Intent.ACTION_LOCALE_CHANGED,
                    "newLangUrl" to jsonData
                ))
        } else if (TextUtils.equals(event.eventFlag, "BATHMOS_REFRESH")) {
            // eventData that is not a Bundle is ignored here.
            val eventData = event.eventData as? Bundle
            if (eventData != null) {
                val roleId = eventData.getInt("role_id", 0)
                val from = eventData.getString("from", null)
                val eventMsg = eventData.getString("msg", null)
                val now = eventData.getBoolean("now", false)
                Logger3.logger.info(
                    "BathMosEventObserver",
                    " onEvent: roleId=$roleId,from=$from,now=$now"
                )
                // If now is true, the page reloads immediately and any message is dropped. If now
                // is false and the message is empty, nothing happens. If now is false and msg="x",
                // "x" is stored and shown on a later resume, with a dialog whose OK button reloads
                // the page.
                if (TextUtils.isEmpty(eventMsg) || now) {
                    if (now) {
                        sendFragmentResult("reload", Bundle.EMPTY)
                    }
                } else {
                    eventOtherProcessMsg = eventMsg
                }
            }
        } else if (TextUtils.equals(event.eventFlag, "h5_load_finish")) {
            // The result is posted to the main thread, but h5Loaded is set at once on the posting
            // thread.
            AndroidSchedulers.mainThread().scheduleDirect {
                sendFragmentResult("h5_load_finish", Bundle.EMPTY)
            }
            h5Loaded = true
        } else if (TextUtils.equals(event.eventFlag, "h5_fail")) {
            val data = event.eventData
            // eventData is expected to be a WebCodeError; the cast throws if it is anything else.
            sendFragmentResult(
                "h5_fail", bundleOf("result" to (data as WebCodeError)))
        } else if (TextUtils.equals(event.eventFlag, "h5_back_finish")) {
            sendFragmentResult("h5_back_finish", Bundle.EMPTY)
        } else if (TextUtils.equals(event.eventFlag, "open_system_over")) {
            showOverlayPermissionDialog()
        } else if (TextUtils.equals(event.eventFlag, "bath_set_wallpaper_end")) {
            // eventData must be a Bundle here. A missing code defaults to 0 and a missing msg to
            // "no error msg".
            val data: Bundle = event.eventData as Bundle
            val code = data.getInt("code", 0)
            val msg = data.getString("msg", "no error msg")
            _wallpaperObserver.onResult(code, msg)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger3.logger.info("BathMosEventObserver", " onResume")
        if (h5Loaded) {
            val msg = eventOtherProcessMsg
            if (msg != null) {
                // A stored cross-process message takes priority, and the pending role-change check
                // runs only when none is stored.
                showOtherProcessDialog(true, msg)
            } else {
                observePendingRoleChange()
            }
        }
        val context = fragment.activity() ?: return

        // The flag is cleared on the first resume after visiting settings, granted or not, so the
        // pendant is started at most once per trip.
        if (needOverlayPermission) {
            needOverlayPermission = false
            if (Settings.canDrawOverlays(ContextUtil.getContext())) {
                IPendantApiProvider.FACTORY.resolve().startPendant(
                    context,
                    TAG,
                    StartPendantOption(true, true).startMine()
                )
            }
        }
    }

    private fun observePendingRoleChange() {
        // Runs on IO. It clears the pending role-change plan, then emits the pending dialog
        // message and clears it so it is shown at most once. It completes without a value when no
        // message is pending.
        val msgMaybe = Maybe.create { emitter: MaybeEmitter<String> ->
            Logger3.logger.info("BathMosEventObserver", " doPendingChangeRolePlan: 清除待切换任务，由小窝处理。 ")
            SpUtils.savePendingRoleChange(null)
            val pendingRoleChangeMsg = SpUtils.getRoleChgPendingDialogMsg()
            if (TextUtils.isEmpty(pendingRoleChangeMsg)) {
                emitter.onComplete()
            } else {
                SpUtils.setRoleChgPendingDialogMsg(null)
                emitter.onSuccess(pendingRoleChangeMsg)
            }
        }
        // Observing on the main thread lets onSuccess build the dialog safely.
        msgMaybe.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MaybeObserver<String> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                // Expects JSON with "msg" and "roleId". For example, {"msg":"m","roleId":3} shows
                // "m" without a reload only when the current role is 3. Parse errors are logged
                // and swallowed.
                override fun onSuccess(pendingRoleChangeMsgInfo: String) {
                    try {
                        val jsonObject = JSONObject(pendingRoleChangeMsgInfo)
                        val msg = jsonObject.getString("msg")
                        val roleId = jsonObject.getInt("roleId")
                        if (SpUtils.getRoleId() == roleId) showOtherProcessDialog(false, msg)
                    } catch (e: Throwable) {
                        Logger3.logger.error("BathMosEventObserver", " onSuccess: ", e)
                    }
                }

                override fun onError(e: Throwable) {
                    Logger3.logger.error("BathMosEventObserver", " onError: ", e)
                }

                override fun onComplete() {
                    Logger3.logger.debug("BathMosEventObserver", " onComplete: ")
                }
            })
    }

    private fun sendFragmentResult(key: String, result: Bundle) {
        // A result sent while the host fragment is not added is logged and dropped.
        if (!fragment.hostFragment.isAdded) {
            Logger3.logger.warn("BathMosEventObserver", "setFragmentResult: $key not handled. fragment not added.")
            return
        }
        fragment.hostFragment.setFragmentResult(key, result)
    }

    /**
     * 弹窗提示其他进程传来的消息，reload 为 true 时确认后刷新页面。
     */
    private fun showOtherProcessDialog(reload: Boolean, message: String) {
        // Returns with no dialog when the passed message is empty.
        if (TextUtils.isEmpty(message)) return
        Logger3.logger.info("BathMosEventObserver", "eventOtherProcessMsg is $eventOtherProcessMsg")
        // No dialog is shown when the fragment has no activity.
        val activity = fragment.activity() ?: return
        DialogUtils.AppDialogBuilder(activity)
            .setTitle(R.string.hint)
            .setMessage(message)
            .setPositiveButton(activity.getString(android.R.string.ok)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                //刷新当前页面。
                if (reload) {
                    // Both stored sources of the message are cleared before reloading, so the next
                    // resume does not show it again.
                    eventOtherProcessMsg = null
                    SpUtils.setRoleChgPendingDialogMsg(null)
                    fragment.hostFragment.setFragmentResult("reload", Bundle.EMPTY)
                }
            }
            .create().show()
    }

    /**
     * Set just before opening the overlay settings page, and checked on the next resume.
     */
    private var needOverlayPermission = false

    private fun openOverlayPermissionSettings() {
        val context = fragment.activity() ?: return
        needOverlayPermission = true
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The "package:" URI opens the overlay setting for this app's own package.
        intent.data = Uri.parse("package:${context.packageName}")
        context.startActivity(intent)
    }
    private fun showOverlayPermissionDialog() {
        val activity = fragment.activity() ?: return
        DialogUtils.AppDialogBuilder(activity).apply {
            setTitle(R.string.hint)
            setMessage(activity.getString(R.string.flaot_permis_msg))
            setPositiveButton(activity.resources.getString(R.string.open_btn)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                openOverlayPermissionSettings()
            }
            setNegativeButton(activity.resources.getString(R.string.cancle)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Declining resets both guide flags and tells the page, through "EnterForeground"
                // with callBackLoginPage=false, that it should not return to the login page.
                SpUtils.setLoginPageShown(false)
                SpUtils.setOverlayGuideShown(false)
                val jo = JSONObject()
                jo.put("callBackLoginPage", false)
                jsApi.sendEvent("EnterForeground", jo.toString())
            }
            create().show()
        }

    }

    companion object {
        /**
         * Also passed to startPendant to name the caller.
         */
        private const val TAG = "BathMosEventObserver"
    }
}
