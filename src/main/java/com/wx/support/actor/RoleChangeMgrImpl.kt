package com.wx.support.actor

import android.annotation.SuppressLint
import android.app.Application
import app.AppContext
import app.role.change.ChangeRoleTask
import app.role.change.PendantInitCallback
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.bean.RoleTrialInfo
import com.wx.desktop.core.httpapi.model.DailyRoleDetail
import com.wx.desktop.core.httpapi.model.RoleChangePlan
import com.wx.desktop.core.httpapi.model.RoleDetail
import com.wx.support.utils.RequestHelper
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import logging.Logger
import org.greenrobot.eventbus.EventBus
import pendant.IPendantApi
import repo.PlanRepository
import repo.RoleNameProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs the role-change plans of the main process (role trial, daily rotation, month-card and pushed-role
 * expiry): one timer armed for the earliest plan; a plan that is due changes the role to its target.
 * A role trial keeps the role it replaced as its target, so an expired trial restores that role.
 */
class RoleChangeMgrImpl(
    private val app: Application,
    private val appContext: AppContext,
    private val planRepo: PlanRepository,
    private val nameRepo: RoleNameProvider,
) {
    private val disposables = CompositeDisposable()
    private var timer: Disposable? = null
    @Volatile
    private var started = false
    @Volatile
    private var lastRequestTs = 0L

    fun getChangeRoleRepo(): PlanRepository = planRepo

    fun setLastRequestTs(ts: Long) {
        lastRequestTs = ts
    }

    /** Loads the saved trial (one already expired restores the previous role) and arms the plan timer. */
    fun start() {
        Logger.log.i(TAG, "start: process=${appContext.getProcessName()}")
        started = true
        disposables.add(
            Maybe.fromCallable<RoleChangePlan> { planRepo.findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL) }
                .flatMapCompletable { LoadRoleTrialPlanRef(this)(it) }
                .subscribeOn(Schedulers.io())
                .subscribe({ refresh() }, LoadRoleTrialErrorHandler())
        )
    }

    fun quit() {
        Logger.log.i(TAG, "quit")
        started = false
        timer?.dispose()
        disposables.clear()
    }

    /** The H5 home started a role trial: [json] is a [RoleTrialInfo]. */
    fun startRoleTrial(json: String): Completable =
        Single.fromCallable { RoleChangePlan.createFromRoleTrial(Gson().fromJson(json, RoleTrialInfo::class.java)) }
            .flatMapCompletable { StartRoleTrailPlanRef(this)(it) }

    /**
     * Saves the trial plan with the role to restore (the one before the trial; a trial that follows a
     * trial keeps the first one's) and re-arms the timer; an expired trial restores at once.
     */
    fun startTrialOfPlan(plan: RoleChangePlan): Completable = Completable.fromAction {
        val trialRoleId = plan.roleTrailInfo.roleId
        if (plan.changeRoles.isEmpty()) {
            val previous = planRepo.findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL)?.changeRoles.orEmpty()
            val currentRoleId = SpUtils.getRoleId()
            plan.changeRoles = previous.ifEmpty {
                if (currentRoleId > 0 && currentRoleId != trialRoleId) listOf(RoleDetail().also { it.roleID = currentRoleId })
                else emptyList()
            }
        }
        Logger.log.i(TAG, "trial:startTrialOfPlan: role=$trialRoleId(${nameRepo.getNameById(trialRoleId)}) restoreTo=${plan.changeRoles}")
        planRepo.savePlan(plan)
        refresh()
    }

    /** A role was applied from the H5 home: a trial of another role ends there (nothing to restore). */
    @SuppressLint("CheckResult")
    fun onRoleApplied() {
        Completable.fromAction {
            val trial = planRepo.findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL)
            if (trial != null && trial.roleTrailInfo.roleId != SpUtils.getRoleId()) {
                Logger.log.i(TAG, "onRoleApplied: trial of ${trial.roleTrailInfo.roleId} ends")
                planRepo.deletePlan(trial)
            }
            refresh()
        }.subscribeOn(Schedulers.io()).subscribe({}, SetNewRoleErrorHandler())
    }

    /** The trial ended without a restore (the role was bought, or a month card is being bought). */
    fun clearRoleTrialInfo() {
        Logger.log.i(TAG, "clearRoleTrialInfo")
        planRepo.deletePlansByType(RoleChangePlan.TYPE_ROLE_TRIAL)
        refresh()
    }

    /** Ends the trial and goes back to the role it replaced. */
    fun restoreRole() {
        val trial = planRepo.findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL)
        if (trial == null) {
            Logger.log.w(TAG, "restoreRole: no role trial")
            return
        }
        runPlan(trial)
        refresh()
    }

    /** The H5 home set the daily rotation: a JSON object with the fields of [RoleChangePlan.createFromDailyInfo]. */
    fun updateDailyRoleChangeInfo(info: String) {
        val json = Gson().fromJson(info, JsonObject::class.java)
        val dailyRoles: List<DailyRoleDetail> = json.get("dailyRoleConfigList")
            ?.let { Gson().fromJson(it, object : TypeToken<List<DailyRoleDetail>>() {}.type) } ?: emptyList()
        val changeRoles: List<RoleDetail> = json.get("changeRoles")
            ?.let { Gson().fromJson(it, object : TypeToken<List<RoleDetail>>() {}.type) } ?: emptyList()
        val plan = RoleChangePlan.createFromDailyInfo(
            json.get("roleSwitchId")?.asInt ?: 0,
            json.get("dailyRoleChangeSwitch")?.asBoolean ?: false,
            json.get("dailyRoleChangeTime")?.asString,
            json.get("roleBeginTime")?.asLong ?: 0L,
            dailyRoles,
            changeRoles
        )
        planRepo.savePlan(plan)
        refresh()
    }

    /**
     * Runs every plan that is due, then arms one timer for the next.
     */
    @Synchronized
    fun refresh() {
        timer?.dispose()
        if (!started) return
        val plans = planRepo.all + listOfNotNull(planRepo.findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL))
        var next = Long.MAX_VALUE
        for (plan in plans) {
            val left = secondsLeft(plan)
            if (left <= 0) {
                runPlan(plan)
                if (plan.changeType == RoleChangePlan.TYPE_DAILY_ROTATION) next = minOf(next, plan.tomorrowTimeLeft())
            } else {
                next = minOf(next, left)
            }
        }
        if (next != Long.MAX_VALUE) {
            Logger.log.d(TAG, "refresh: next plan in ${next}s")
            timer = Completable.timer(next, TimeUnit.SECONDS, Schedulers.io()).subscribe { refresh() }
        }
    }

    private fun secondsLeft(plan: RoleChangePlan): Long {
        val nowSec = System.currentTimeMillis() / 1000L
        return when (plan.changeType) {
            RoleChangePlan.TYPE_ROLE_TRIAL -> plan.roleTrailInfo.expireTs - nowSec
            RoleChangePlan.TYPE_DAILY_ROTATION -> when {
                !plan.dailyEnabled || plan.dailyRoles.isEmpty() -> Long.MAX_VALUE
                RoleChangePlan.todayChangedAlready(SpUtils.getDailyChangeTs(), plan) -> plan.tomorrowTimeLeft()
                else -> plan.todayTimeLeft()
            }
            else -> plan.timeLeft - (nowSec - plan.stateChangedTs / 1000L)
        }
    }

    private fun runPlan(plan: RoleChangePlan) {
        Logger.log.i(TAG, "runPlan: $plan")
        if (plan.changeType == RoleChangePlan.TYPE_DAILY_ROTATION) {
            SpUtils.setDailyChangeTs(plan.dailyChangeTs)
            val current = SpUtils.getRoleId()
            val roles = plan.dailyRoles.filterNot { it.isNotValid }.sortedBy { it.order }
            if (roles.isEmpty()) return
            val next = roles[(roles.indexOfFirst { it.roleID == current } + 1) % roles.size]
            if (next.roleID != current) {
                updateRole(next.roleID, "dailyRotation")
                notifyServer(next.roleID, RoleChangePlan.TYPE_DAILY_ROTATION)
            }
            return
        }
        planRepo.deletePlan(plan)
        val target = plan.changeRoles.firstOrNull()?.roleID ?: return
        if (target != SpUtils.getRoleId()) {
            updateRole(target, "plan${plan.changeType}", "", true)
            notifyServer(target, 1)
        }
    }

    /** Tells the server the role changed, off the calling thread; the daily rotation stamps the request time. */
    @SuppressLint("CheckResult")
    private fun notifyServer(roleId: Int, changeType: Int) {
        Completable.fromAction {
            val latch = CountDownLatch(1)
            val ok = Ref.BooleanRef()
            val request = RequestHelper().sendChangeRoleRequest(roleId, changeType)
            if (changeType == RoleChangePlan.TYPE_DAILY_ROTATION) {
                request.subscribe(NotifyDailyChangeOkHandler(ok, this, latch), NotifyDailyChangeErrorHandler(ok, latch))
            } else {
                request.subscribe(PerformRoleChangeOkHandler(ok, latch), PerformRoleChangeErrorHandler(ok, latch))
            }
            latch.await(NOTIFY_TIMEOUT_S, TimeUnit.SECONDS)
            Logger.log.i(TAG, "notifyServer: role=$roleId type=$changeType ok=${ok.element} lastRequestTs=$lastRequestTs")
        }.subscribeOn(Schedulers.io()).subscribe({}, RestoreRoleErrorHandler())
    }

    /**
     * Makes [roleId] the current role: stored for the user, then shown by the wallpaper and the pendant
     * when they run; [notifyBathmos] tells the H5 home too.
     */
    fun updateRole(roleId: Int, from: String, extra: String = "", notifyBathmos: Boolean = false) {
        Logger.log.i(TAG, "updateRole: roleId=$roleId from=$from extra=$extra")
        if (roleId <= 0) return
        SpUtils.setRoleId(roleId)
        val wallpaper = IWallpaperApi.get()
        if (wallpaper.isRunning()) wallpaper.changeRoleIfRunning(roleId)
        val pendant = IPendantApi.getApi()
        if (pendant.isRunning()) pendant.sendEvent(roleId, from)
        if (notifyBathmos) {
            EventBus.getDefault().post(EventActionBean("EVENT_SELECT_ROLE", roleId).also { it.jsonData = roleId.toString() })
        }
    }

    /**
     * Counts the latch down on every onInit, matching or not, so a waiter is released either way.
     * Success is true only when the reported role equals targetRoleId.
     */
    class PendantRoleCallback(
        private val targetRoleId: Int,
        private val latch: CountDownLatch
    ) : PendantInitCallback {

        private var initSuccess = false

        override fun onInit(roleId: Int) {
            Logger.log.i("RoleChange", "updatePendantRole 亮屏检查 callback  onInit: ")
            if (targetRoleId == roleId) {
                initSuccess = true
                Logger.log.i("RoleChange", "updatePendantRole onInit: 挂件切换角色成功")
            } else {
                Logger.log.i("RoleChange", "updatePendantRole onInit: 挂件切换角色失败角色=$roleId")
                initSuccess = false
            }
            latch.countDown()
        }

        override fun isSuccess(): Boolean = initSuccess
    }

    /**
     * Counts down on both success and failure, so the latch alone does not tell which happened.
     */
    class LatchTaskCallback(private val latch: CountDownLatch) : ChangeRoleTask.ChangeRoleCallback {

        override fun onTaskSuccess() {
            Logger.log.i("RoleChange", "allSuccessCb onTaskSuccess: ")
            latch.countDown()
        }

        override fun onTaskFailed(task: ChangeRoleTask) {
            Logger.log.w("RoleChange", "allSuccessCb onTaskFailed: ")
            latch.countDown()
        }
    }

    companion object {
        private const val TAG = "RoleChange"
        private const val NOTIFY_TIMEOUT_S = 10L
    }
}
