/*
 * Decides whether to show a role-trial expiry reminder dialog and shows it, either over the
 * desktop wallpaper as an overlay window or inside a given activity. A request starts from
 * showRoleTrialDialogBySavedTrialInfo (the saved plan, possibly driven by an h5 param) or from
 * loadAccountInfoAndShow (a known plan and range). Both fetch month-card account info through
 * requestAccountInfo and end in showRoleExpireDialog, which picks the texts and button resources,
 * calls realShowDialogByScene, and on success records the range or the expiry as alerted. The
 * single dialogRef is shared by the desktop and activity paths, so a second request updates the
 * open dialog instead of opening another until a dismiss or clear call drops it.
 */
package com.wx.desktop.common.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.R
import com.wx.desktop.common.bean.RoleTrialCbParam
import com.wx.desktop.common.bean.RoleTrialDialogViewModel
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.bean.RoleTrialAlertTimeRange
import com.wx.desktop.core.bean.TrialDialogParam
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.ServiceRejectException
import com.wx.desktop.core.httpapi.model.RoleChangePlan
import com.wx.desktop.core.httpapi.request.UserMonthCardInfoReq
import com.wx.desktop.core.httpapi.response.UserMonthCardInfoRsp
import com.wx.desktop.core.util.ContextUtil
import container.AppContainer
import app.datastore.SendEventHelper
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.util.GsonUtil
import kotlinx.coroutines.launch
import logging.LogHelper
import runtime.AppRuntime
import java.security.InvalidParameterException

object RoleTrialDialogManager {
    private const val TAG = "trial:DialogMgr"

    /**
     * Holds the one dialog opened by either display path; while it is non-null, later show calls
     * update it in place. clearDialog, dismissDialog and dismissTrialDialog reset it to null.
     */
    @SuppressLint("StaticFieldLeak")
    private var dialogRef: RoleTrialExpireTipDialog? = null
    /**
     * The last range whose dialog was shown in this process, set by showRoleExpireDialog after a
     * successful show together with its roleId; hasShownBefore and showRoleExpireDialog compare
     * incoming ranges against it with ==.
     */
    var currentAlertedRange: RoleTrialAlertTimeRange? = null

    /**
     * Picks the first text line in two cases: a null range means the trial has already expired,
     * otherwise it is about to expire. Within each case, type 2 gets its own string and every
     * other type shares one. The role name s is the format argument. Throws if roleTrailInfo is
     * null, so callers check it first.
     */
    private fun getDialogLine1Text(range: RoleTrialAlertTimeRange?, plan: RoleChangePlan, s: String) = when {
        range == null -> {
            when (plan.roleTrailInfo!!.type) {
                2 -> ContextUtil.getContext().getString(R.string.time_limit_trial_expired_of_role, s)
                else -> ContextUtil.getContext().getString(R.string.trial_expired_desc, s)
            }
        }
        else -> {
            when (plan.roleTrailInfo!!.type) {
                2 -> ContextUtil.getContext().getString(R.string.role_trial_time_less_of_your_role, s)
                else -> ContextUtil.getContext().getString(R.string.role_trial_time_left_of_your_role, s)
            }
        }
    }

    /**
     * For an expired trial (null range), a month-card user sees the use-month-card variant only
     * while monthTotalCount - monthChoiceCount > 0; for example, 5 total and 3 chosen leaves 2. A
     * non-month user gets a text chosen by type 2. For an about-to-expire trial, type 2 is checked
     * before month status, so a type-2 role never gets the month-card texts.
     */
    private fun getDialogLine2Text(range: RoleTrialAlertTimeRange?, rsp: UserMonthCardInfoRsp, plan: RoleChangePlan) = when {
        range == null -> {
            if (rsp.isMonth) {
                if (rsp.monthTotalCount - rsp.monthChoiceCount > 0) {
                    ContextUtil.getContext().getString(R.string.you_can_buy_this_role_or_use_month_card)
                } else {
                    ContextUtil.getContext().getString(R.string.you_can_buy_this_role)
                }
            } else {
                when (plan.roleTrailInfo!!.type) {
                    2 -> ContextUtil.getContext().getString(R.string.you_can_buy_this_role)
                    else -> ContextUtil.getContext().getString(R.string.you_can_buy_this_role_or_buy_month_card)
                }
            }
        }
        else -> {
            when {
                plan.roleTrailInfo!!.type == 2 -> ContextUtil.getContext().getString(R.string.you_can_buy_this_role)
                rsp.isMonth -> {
                    if (rsp.monthTotalCount - rsp.monthChoiceCount > 0) {
                        ContextUtil.getContext().getString(R.string.you_can_buy_this_role_or_use_month_card)
                    } else {
                        ContextUtil.getContext().getString(R.string.you_can_buy_this_role_to_exp)
                    }
                }
                else -> ContextUtil.getContext().getString(R.string.you_can_buy_this_role_or_buy_month_card_to_exp)
            }
        }
    }

    /**
     * Uses the same split as the first line: a null range gives the expired titles and a range
     * gives the about-to-expire titles, each with a separate type-2 string.
     */
    private fun getDialogTitle(range: RoleTrialAlertTimeRange?, plan: RoleChangePlan) = when {
        range == null -> {
            when (plan.roleTrailInfo!!.type) {
                2 -> ContextUtil.getContext().getString(R.string.time_limit_trial_expired)
                else -> ContextUtil.getContext().getString(R.string.trial_expired)
            }
        }
        else -> {
            when (plan.roleTrailInfo!!.type) {
                2 -> ContextUtil.getContext().getString(R.string.time_limit_trial_about_to_expired)
                else -> ContextUtil.getContext().getString(R.string.trial_about_to_expired)
            }
        }
    }

    /**
     * 判断此提醒区间是否在本进程已弹窗过。
     */
    @SuppressLint("CheckResult")
    internal fun hasShownBefore(range: RoleTrialAlertTimeRange): Boolean {
        // Matches only the exact range last alerted in this process. On a match it persists that
        // range, serialized to JSON, as alerted and waits for the write with blockingGet, so it
        // blocks the calling thread and a failing write is rethrown to the caller.
        currentAlertedRange?.let {
            if (range == it) {
                Log.i(TAG, "此区间壁纸进程已弹窗$it")
                // 本地记录已弹窗的区间
                val witness = GsonUtil.toJsonOrDefault(it)
                ContextUtil.getInitializer().getChangeRoleRepo().updateTrialPlanRangeAlerted(witness, true).blockingGet()
                return true
            }
        }
        return false
    }

    /**
     * 读取已保存的角色试用方案，查询账号信息后显示试用到期弹窗。
     * @param param 由h5请求来显示角色过期弹窗。而非自动检测到角色快到期。
     */
    @SuppressLint("CheckResult")
    fun showRoleTrialDialogBySavedTrialInfo(
        from: String,
        param: TrialDialogParam? = null,
        activity: Activity? = null,
    ) {
        // Builds one Rx chain: load the saved type-4 plan, fetch account info only if the user
        // agreement is accepted, find the current alert range, then show. It subscribes on io, so
        // showRoleExpireDialog runs off the main thread, which realShowDialogByScene relies on
        // when it blocks for a main-thread result.
        LogHelper.logger.d(TAG, "showRoleTrialDialogBySavedTrialInfo() called, from $from")
        loadRoleTrialPlan()
            .flatMap {
                // A plan without roleTrailInfo fails the chain here, so the error branch below
                // reports false to h5 when no activity was given.
                if (it.roleTrailInfo == null) {
                    Single.error<RoleTrialPlanAndInfo>(InvalidParameterException("roleTrialInfo is null"))
                } else {
                    LogHelper.logger.d(TAG, "roleTrailInfo: ${it.roleTrailInfo}")
                    // Without agreement acceptance no network request is made and a
                    // default-constructed UserMonthCardInfoRsp is passed on; the price check below
                    // logs an error only when the agreement is accepted.
                    if (!SpUtils.isCheckPlocy()) {
                        LogHelper.logger.i(TAG, "未通过用户协议")
                        Single.just(RoleTrialPlanAndInfo(it, UserMonthCardInfoRsp()))
                    } else {
                        LogHelper.logger.i(TAG, "已通过用户协议")
                        // Bridges the suspend requestAccountInfo into the Single: a coroutine on
                        // the initializer scope emits the result or any thrown error, including
                        // the missing-account error.
                        Single.create<RoleTrialPlanAndInfo> { emitter ->
                            ContextUtil.getInitializer().getScope().launch {
                                try {
                                    val account = requestAccountInfo(it.roleTrailInfo!!.roleId)
                                    emitter.onSuccess(RoleTrialPlanAndInfo(it, account))
                                } catch (e: Throwable) {
                                    emitter.onError(e)
                                }
                            }
                        }
                    }
                }
            }
            .flatMap { result ->
                var tr = findTrialExpireAlertTimeRange(result.plan, param)
                // A range already alerted in this process is dropped to null. showRoleExpireDialog
                // then treats the call as the expired case, and if time is still left (timeLeft >
                // 0) it returns false without showing anything.
                tr?.let { checkedTr ->
                    if (hasShownBefore(checkedTr)) {
                        tr = null
                    }
                }
                // A non-positive price is only logged; it is still copied into roleTrailInfo below
                // and passed to the dialog model.
                if (SpUtils.isCheckPlocy() && result.info.price <= 0) {
                    LogHelper.logger.e(TAG, "ERROR 最新价格错误=${result.info.price}")
                } else {
                    LogHelper.logger.i(TAG, "最新价格=${result.info.price}")
                }
                /**
                 * 更新角色提醒信息中的价格。
                 */
                result.plan.roleTrailInfo!!.price = result.info.price
                // showRoleExpireDialog returns a Single<Boolean>, so this flatMap yields whether
                // the dialog was actually shown or scheduled.
                showRoleExpireDialog(result.info, result.plan, tr, param, activity)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                LogHelper.logger.i(TAG, "显示弹窗 shown=$it")
                // Only h5-initiated calls (no activity) get the result event, and
                // notifyH5DialogIsShow also sends nothing when param is null.
                if (activity == null) {
                    // h5 发起的，需要通知返回弹窗显示结果
                    notifyH5DialogIsShow(it, param)
                }
            }, {
                // On any error the h5 side is told nothing was shown, then the error is logged by
                // its code; code 70001 also asks the role change manager to restore the role.
                if (activity == null) {
                    notifyH5DialogIsShow(false, param)
                }
                when {
                    it is ServiceRejectException && it.code == 70104 -> {
                        LogHelper.logger.w(TAG, "显示弹窗 异常：${it.message}")
                    }
                    it is CodedException && it.code == 70001 -> {
                        LogHelper.logger.e(TAG, "指定角色（天命人）不显示弹窗: $it")
                        ContextUtil.getInitializer().getRoleChangeMgr().restoreRole()
                    }
                    else -> {
                        LogHelper.logger.e(TAG, "显示弹窗 异常：", it)
                    }
                }
            }
            )
    }

    /**
     * Pairs the loaded plan with the account info fetched for its role, so the second flatMap has
     * both.
     */
    internal data class RoleTrialPlanAndInfo(
        val plan: RoleChangePlan,
        val info: UserMonthCardInfoRsp,
    )

    /**
     * Reads the plan of type 4 from the change-role repository when subscribed; a missing plan
     * becomes an IllegalStateException that reaches the caller's error branch.
     */
    private fun loadRoleTrialPlan(): Single<RoleChangePlan> {
        return Single.create {
            val trialInfo = ContextUtil.getInitializer().getChangeRoleRepo().findPlanByType(4)
            if (trialInfo != null) {
                it.onSuccess(trialInfo)
            } else {
                it.onError(IllegalStateException("no role trial plan info"))
            }
        }
    }

    /**
     * Posts an EVENT_NOTIFY_ROLE_TRIAL_CALLBACK event-bus event carrying code 5, the show flag and
     * the role id taken from param; with a null param nothing is sent.
     */
    internal fun notifyH5DialogIsShow(show: Boolean, param: TrialDialogParam?) {
        param?.let {
            val cbParam = RoleTrialCbParam()
            cbParam.code = 5
            cbParam.show = show
            cbParam.roleID = param.roleID
            val busEventBean = EventActionBean()
            busEventBean.eventData = cbParam
            busEventBean.eventFlag = "EVENT_NOTIFY_ROLE_TRIAL_CALLBACK"
            LogHelper.logger.i(TAG, "notifyH5DialogIsShow: $show ${param.roleID}")
            SendEventHelper.sendEventBus(busEventBean)
        }
    }

    /**
     * 弹窗时调用。检测是否满足条件，并显示弹窗。
     *
     * @param rsp 账号帐号信息
     * @param plan 用户的当前角色方案信息
     * @param range 提示区间。可能是因过期时才需要弹窗。此值为null。
     * @param param h5发起弹窗请求时的参数
     * @param activity 如果希望在指定activity中展示，请指定。h5有可能meiyou
     */
    @SuppressLint("CheckResult")
    internal fun showRoleExpireDialog(
        rsp: UserMonthCardInfoRsp,
        plan: RoleChangePlan,
        range: RoleTrialAlertTimeRange?,
        param: TrialDialogParam? = null,
        /**
         * 指定activity展示，而不是在桌面展示。
         */
        activity: Activity? = null,
    ): Single<Boolean> {
        LogHelper.logger.d(TAG, "showRoleExpireDialog: account info: $rsp")
        // The checks below run in order, and each ends the Single with false: missing
        // roleTrailInfo, the same range already alerted for the same role, time left but no range,
        // and an expired trial with no activity while the wallpaper is hidden.
        return Single.create { emitter: SingleEmitter<Boolean> ->
            if (plan.roleTrailInfo == null) {
                LogHelper.logger.e(TAG, "showRoleExpireDialog: roleTrailInfo is null")
                emitter.onSuccess(false)
                return@create
            }
            LogHelper.logger.i(TAG, "showRoleExpireDialog: plan.roleTrailInfo = ${plan.roleTrailInfo}")
            // An h5 param marked expired forces timeLeft to 0. Otherwise it is expireTs minus now
            // in seconds: expireTs 10000 and now 9400 give 600, and a past expiry gives a negative
            // value.
            val timeLeft: Int = if (param?.expired() == true) {
                /**
                 * 界面通知弹窗时，会一并传剩余时后来。用它来判断。
                 */
                0
            } else {
                val now = System.currentTimeMillis() / 1000
                (plan.roleTrailInfo!!.expireTs - now).toInt()
            }
            LogHelper.logger.i(TAG, "showRoleExpireDialog timeLeft=$timeLeft")
            // 此区间已对同一角色弹窗过，不再弹窗
            if (range != null && range == currentAlertedRange
                    && currentAlertedRange?.roleId == plan.roleTrailInfo!!.roleId
            ) {
                LogHelper.logger.w(TAG, "showRoleExpireDialog 已弹窗 $range")
                emitter.onSuccess(false)
                return@create
            }
            // Positive time with no range means neither a reminder window nor expiry applies; this
            // is also where a range dropped by hasShownBefore ends up.
            if (timeLeft > 0 && range == null) {
                LogHelper.logger.w(TAG, "WARNING: 未过期且不在提醒区间")
                emitter.onSuccess(false)
                return@create
            }
            if (timeLeft < 0 && plan.roleTrailInfo!!.roleExpiredAlerted) {
                LogHelper.logger.w(TAG, "showRoleExpireDialog: roleExpiredAlerted ??? ")
            }
            // 无指定activity，且已过期（等于0），且当前无壁纸显示，则不显示也不弹窗
            if (activity == null && timeLeft == 0
                && !IWallpaperApi.get().isVisible()
            ) {
                LogHelper.logger.d(TAG, "当前不在桌面，不弹框。")
                emitter.onSuccess(false)
                return@create
            }
            /**
             * 需要动态显示主按钮、副按钮文字串。
             * 已购买过月卡且有剩余次数 -> 使用月卡和购买永久角色两个文案
             * 已购买过月卡无剩余次数 -> 购买永久角色，无副按钮
             * 未购买月卡 -> 购买月卡和购买永久角色（限时角色为购买限时角色）
             * 未通过用户协议 -> 去App获取角色，无副按钮
             */
            val mainBtnTextResId: Int
            val subBtnTextResId: Int
            // Button resources follow the table above, and 0 means no sub button. With isMonth, 5
            // total and 3 chosen, 2 choices remain, so the main button uses the month card and the
            // sub button buys forever. With 5 of 5 chosen only buy_forever remains. Type 2 matters
            // only for non-month users who accepted the agreement.
            if (rsp.isMonth) {
                if (rsp.monthTotalCount - rsp.monthChoiceCount > 0) {
                    mainBtnTextResId = R.string.user_month_card_role
                    subBtnTextResId = R.string.buy_forever
                } else {
                    mainBtnTextResId = R.string.buy_forever
                    subBtnTextResId = 0
                }
            } else {
                if (SpUtils.isCheckPlocy()) {
                    when {
                        plan.roleTrailInfo!!.type == 2 -> {
                            // 临角直接购买临时角色
                            mainBtnTextResId = R.string.buy_timelimit_role
                            subBtnTextResId = R.string.miss_opportunity
                        }
                        else -> {
                            mainBtnTextResId = R.string.buy_month_card
                            subBtnTextResId = R.string.buy_forever
                        }
                    }
                } else {
                    mainBtnTextResId = R.string.go_to_app_get_role
                    subBtnTextResId = 0
                }
            }
            // The role name comes from the role-name repository by roleId and fills the first text
            // line's format argument.
            val roleName = ContextUtil.getInitializer().createRoleNameRepo().getNameById(plan.roleTrailInfo!!.roleId)
            val title = getDialogTitle(range, plan)
            val textLine1 = getDialogLine1Text(range, plan, roleName)
            val model = RoleTrialDialogViewModel(
                title,
                textLine1,
                mainBtnTextResId,
                plan.roleTrailInfo!!.roleId, rsp.price, plan.roleTrailInfo!!.type
            )
            model.subBtnText = subBtnTextResId
            model.countDown = timeLeft
            // A timeLeft of 0 or below marks the model expired. The range bounds are copied only
            // for a reminder, so an expired model keeps its own defaults for them.
            model.isRoleTrailExpired = timeLeft <= 0
            model.showDialogOnPaymentCancel = rsp.showDialogOnPaymentCancel
            range?.let {
                model.alertRangeFrom = it.from
                model.alertRangeTo = it.to
            }
            model.textLine2 = getDialogLine2Text(range, rsp, plan)

            // The third line, formatted with monthChoiceCount and monthTotalCount, appears only
            // when the main button is the month-card one, that is, when month-card choices remain.
            if (mainBtnTextResId == R.string.user_month_card_role) {
                model.textLine3 =
                    ContextUtil.getContext().getString(R.string.choose_month_card_role, rsp.monthChoiceCount, rsp.monthTotalCount)
            }

            LogHelper.logger.i(TAG, "showRoleExpireDialog: $model")
            // Blocks until the chosen display path reports whether the dialog was shown or
            // scheduled.
            val shown = realShowDialogByScene(model, activity)
            if (shown) {
                // A reminder range is marked alerted in memory and persisted asynchronously by its
                // from/to bounds, with failures only logged. It is then kept as
                // currentAlertedRange tagged with the role id, so later calls for the same range
                // and role stop early. An expiry is stored instead as roleExpiredAlerted on the
                // saved plan.
                if (range != null) {
                    // 弹窗成功，更新此区间已弹窗字段。
                    range.alerted = true
                    ContextUtil.getInitializer()
                        .getChangeRoleRepo()
                        .updateTrialPlanRangeAlerted(range.from, range.to, true)
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, { e ->
                            LogHelper.logger.e(TAG, "updateTrialPlanRangeAlerted", e)
                        })
                    currentAlertedRange = range
                    range.roleId = plan.roleTrailInfo!!.roleId
                    LogHelper.logger.i(TAG, "updated timeRange= $range")
                } else {
                    plan.roleTrailInfo!!.roleExpiredAlerted = true
                    LogHelper.logger.i(TAG, "updated roleExpiredAlerted ")
                    ContextUtil.getInitializer().getChangeRoleRepo().savePlan(plan)
                }
            }
            // Emits whatever realShowDialogByScene returned, so the result is false when no window
            // could be used.
            emitter.onSuccess(shown)
        }
    }

    /**
     * 选择正确的方式展示弹窗。[showDialogOnDesktopLauncher]根据当前
     * 桌面上的显示情况选择合适的显示方式。
     */
    @SuppressLint("CheckResult")
    private fun realShowDialogByScene(
        model: RoleTrialDialogViewModel,
        activity: Activity? = null,
    ): Boolean {
        // Without a usable activity (null or finishing), the dialog goes over the desktop, which
        // needs overlay permission. Without that permission an async IPC request is sent and false
        // is returned.
        if (activity == null || activity.isFinishing) {
            if (!Settings.canDrawOverlays(ContextUtil.getContext())) {
                LogHelper.logger.i(TAG, "realShowDialogByProcess : 没有悬浮窗权限, 恢复成永久角色或关闭壁纸挂件。")
                ContextUtil.getInitializer().getIpcClient().requestAsync(2, 17, null)
                return false
            }
            // 必须要切换到UI线程才能调用。
            return Single.create<Boolean> {
                // The desktop path is subscribed and observed on the main thread and blockingGet
                // waits for it, so this method has to be called off the main thread; the callers
                // here run it on io schedulers.
                it.onSuccess(showDialogOnDesktopLauncher(model))
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .blockingGet()
        } else {
            LogHelper.logger.d(TAG, "realShowDialogByProcess by activity")
            return showDialogInsideBathmos(model, activity)
        }
    }

    /**
     * 在指定的Activity中显示角色试用提醒对话框，已有对话框时更新其数据。
     *
     * @param model 角色试用对话框的数据模型
     * @return 如果已安排显示对话框返回true，否则返回false
     */
    private fun showDialogInsideBathmos(
        model: RoleTrialDialogViewModel,
        activity: Activity?,
    ): Boolean {
        if (activity == null) {
            LogHelper.logger.w(TAG, "showDialog: h5 no activity ")
            return false
        }
        // The activity path goes ahead only while the container reports Bathmos visible.
        if (!AppContainer.get().isBathmosVisible()) {
            LogHelper.logger.w(TAG, "showDialogByRunningActivity bathmos not visible")
            return false
        }
        // The dialog is created or updated later on the main thread, so true means scheduled, not
        // yet shown. An existing dialogRef, even one opened on the desktop, is updated instead of
        // creating another.
        AndroidSchedulers.mainThread().scheduleDirect {
            if (dialogRef != null) {
                LogHelper.logger.i(TAG, "showDialog: h5 update dialog")
                dialogRef!!.update(model)
            } else {
                LogHelper.logger.i(TAG, "showDialog: h5 show dialog")
                val dialog = RoleTrialExpireTipDialog.create(activity, model, "Bathmos")
                dialogRef = dialog
                dialog.show()
            }
        }
        return true
    }

    /**
     * 展示角色试用提醒对话框
     * @param model 对话框数据模型
     * @return 是否显示成功
     */
    private fun showDialogOnDesktopLauncher(
        model: RoleTrialDialogViewModel,
    ): Boolean {
        // The overlay is shown only while the wallpaper is visible; otherwise the method returns
        // false and dialogRef is left as it was.
        val launcherShowing = IWallpaperApi.get().isVisible()
        LogHelper.logger.d(TAG, "showDialog : launcherShowing=$launcherShowing")
        if (launcherShowing) {
            LogHelper.logger.d(TAG, "showDialog: main show ")
            if (dialogRef != null) {
                LogHelper.logger.i(TAG, "showDialog: main update ")
                dialogRef!!.update(model)
            } else {
                dialogRef = RoleTrialExpireTipDialog.create(ContextUtil.getContext(), model, "desktop")
                // A dialog created without a window is discarded, so dialogRef never keeps an
                // unusable instance and the next call creates a fresh one.
                if (dialogRef!!.window == null) {
                    LogHelper.logger.e(TAG, "异常: 弹窗window为null ，弹窗未显示")
                    dialogRef = null
                    return false
                }
                // The window type is set before show so a dialog built from a non-activity context
                // appears as an application overlay, which is why overlay permission is checked
                // earlier.
                dialogRef?.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                dialogRef?.show()
                LogHelper.logger.d(TAG, "showDialog: main show TYPE_APPLICATION_OVERLAY")
            }
            return true
        }
        return false
    }

    /**
     * 清除弹窗变量。
     */
    fun clearDialog() {
        // Only drops the reference without dismissing, so the next show call creates a new dialog
        // rather than updating the old one.
        LogHelper.logger.d(TAG, "clearDialog() called")
        dialogRef = null
    }

    /**
     * 关闭弹窗。
     */
    fun dismissDialog() {
        LogHelper.logger.d(TAG, "dismissDialog: ")
        // dismissDialog and dismissTrialDialog behave the same: dismiss the dialog if present,
        // then clear the reference.
        dialogRef?.dismiss()
        dialogRef = null
    }

    /**
     * 关闭弹窗。
     */
    fun dismissTrialDialog() {
        LogHelper.logger.d(TAG, "dismissTrialDialog ")
        dialogRef?.dismiss()
        dialogRef = null
    }

    /**
     * 查找当前所处且尚未提醒过的即将过期提醒区间。
     * @param param h5请求时的参数，有则按其剩余时间判断，否则按当前时间与过期时间判断。
     * @return 命中的区间，无则返回null。
     */
    fun findTrialExpireAlertTimeRange(
        plan: RoleChangePlan,
        param: TrialDialogParam? = null,
    ): RoleTrialAlertTimeRange? {
        val roleTrialInfo = plan.roleTrailInfo ?: run {
            LogHelper.logger.e(TAG, "checkShowExpireTipDialog: 参数不合法 roleTrialInfo=null")
            return null
        }
        // 从trialInfo中获取过期时间数组
        val times = roleTrialInfo.times
        if (times.isNullOrEmpty()) {
            LogHelper.logger.w(TAG, "checkShowExpireTipDialog: 无即将到期提示区间数据")
            return null
        }
        val now = System.currentTimeMillis() / 1000
        LogHelper.logger.i(TAG, "now=$now, left=${roleTrialInfo.expireTs - now}  times=${roleTrialInfo.times}")
        LogHelper.logger.i(TAG, "h5param.left=${param?.leftTime}")
        // Range bounds are seconds before expiry, with from the larger. With an h5 param, leftTime
        // must lie strictly between to and from: from 86400, to 3600 and leftTime 7200 match.
        // Otherwise now must be at or after expireTs - from and before expireTs - to, so remaining
        // time is in (3600, 86400] for that range, and the range must also allow launcher alerts.
        // In both branches the first unalerted match in list order wins.
        val timeRange = when {
            param != null -> {
                val left = param.leftTime
                times.firstOrNull { it.from > left && it.to < left && !it.alerted }
            }
            else -> {
                times.firstOrNull {
                    now >= (roleTrialInfo.expireTs - it.from) && now < (roleTrialInfo.expireTs - it.to)
                        && it.canShowAlertOnLauncher() && !it.alerted
                }
            }
        }
        if (timeRange == null) {
            LogHelper.logger.d(TAG, "not in range or alerted. skip.")
            return null
        } else {
            LogHelper.logger.i(TAG, "在即将过期提醒区间 $timeRange")
            return timeRange
        }
    }

    @SuppressLint("CheckResult")
    fun loadAccountInfoAndShow(
        plan: RoleChangePlan,
        range: RoleTrialAlertTimeRange,
    ) {
        // Starts from a range already found and skips the saved-plan lookup and hasShownBefore.
        // Account info is fetched in a coroutine, then showRoleExpireDialog is subscribed on io;
        // failures in either step are only logged.
        val roleTrialInfo = plan.roleTrailInfo ?: run {
            LogHelper.logger.e(TAG, "loadAccountInfoAndShow: no roleTrailInfo")
            return
        }
        /**
         * 请求用户的月卡信息
         */
        val roleId = roleTrialInfo.roleId
        ContextUtil.getInitializer().getScope().launch {
            try {
                val response = requestAccountInfo(roleId)
                LogHelper.logger.i(TAG, "loadAccountInfoAndShow: $response")
                // 弹框
                showRoleExpireDialog(response, plan, range)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        LogHelper.logger.i(TAG, "显示期弹窗 done $it")
                    }, {
                        LogHelper.logger.e(TAG, "显示弹窗 异常：${it.message}")
                    })
            } catch (e: Throwable) {
                LogHelper.logger.e(TAG, "loadAccountInfoAndShow: ", e)
            }
        }
    }

    @SuppressLint("CheckResult")
    suspend fun requestAccountInfo(roleId: Int): UserMonthCardInfoRsp {
        // A missing account id is treated as 0 and rejected before any request is built, so
        // callers receive an InvalidParameterException.
        val accountId = AppRuntime.getInstance().getAccountId() ?: 0L
        if (accountId == 0L) {
            LogHelper.logger.e(TAG, "requestAccountInfo no accountID?")
            throw InvalidParameterException("no accountID")
        }
        val request = UserMonthCardInfoReq(accountId, roleId)
        LogHelper.logger.d(TAG, "requestAccountInfo: $request")
        // Fetches month-card info for this account and role; the result supplies the price, the
        // month-card counts and showDialogOnPaymentCancel to the dialog model.
        return ContextUtil.getInitializer().getHttpApi().getUserMonthCardInfo(request)
    }
}
