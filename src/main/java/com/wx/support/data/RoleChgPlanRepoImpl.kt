/*
 * Persists role change plans as JSON in preferences under two keys: the trial plan is stored on
 * its own, and all other plans are stored together as one list. Writes are @Synchronized and work
 * by reading the whole list through all, changing it, and writing it back. all re-parses the
 * stored string on every access and yields an empty list when nothing is stored or parsing fails.
 * The earliest-plan getters scan that list by timeLeft. Trial alert updates are deferred
 * Completables, and SDK role updates are posted to the IO scheduler.
 */
package com.wx.support.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.desktop.core.bean.RoleTrialAlertTimeRange
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.httpapi.model.RoleChangePlan
import com.wx.desktop.core.util.ContextUtil
import app.util.GsonUtil
import app.datastore.PreferenceUtil
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.security.InvalidParameterException
import org.json.JSONException
import logging.Logger2
import repo.PlanRepository

class RoleChgPlanRepoImpl : PlanRepository {
    @Synchronized
    override fun deleteAll() {
        Logger2.i(TAG, "deleteAll")
        PreferenceUtil.remove(SP_KEY_ROLE)
        PreferenceUtil.remove(SP_KEY_ROLE_TRIAL)
    }

    @Synchronized
    override fun savePlan(
        plan: RoleChangePlan,
        updateStateChangeTs: Boolean?,
    ) {
        // A trial plan overwrites the trial key outright and never touches the list or its
        // stateChangedTs.
        if (plan.changeType == RoleChangePlan.TYPE_ROLE_TRIAL) {
            Logger2.d(TAG, "saveOrUpdate: TYPE_ROLE_TRIAL ${plan.roleTrailInfo}")
            PreferenceUtil.putString(SP_KEY_ROLE_TRIAL, Gson().toJson(plan))
            return
        }

        val allPlans = this.all
        Logger2.d(TAG, "saveOrUpdate: size=${allPlans.size} updateStateChangeTs=$updateStateChangeTs")

        // stateChangedTs is carried over only when a stored plan of the same changeType keeps the
        // same dailyChangeTime and dailyEnabled and updateStateChangeTs is null or false. For
        // example, a daily plan saved again at the same time and still enabled keeps its old
        // timestamp, while changing its time or passing true stamps the current time.
        val matchesList = allPlans.filter { it.changeType == plan.changeType }.toList()
        if (matchesList.isNotEmpty() && matchesList[0].dailyChangeTime == plan.dailyChangeTime &&
            matchesList[0].dailyEnabled == plan.dailyEnabled &&
            updateStateChangeTs != true
        ) {
            plan.stateChangedTs = matchesList[0].stateChangedTs
        } else {
            plan.stateChangedTs = System.currentTimeMillis()
            Logger2.i(TAG, "saveOrUpdate: update stateChangedTs =${plan.stateChangedTs} ")
        }

        // Drops every stored plan for which sameType(plan) holds and appends the new one at the
        // end, so saving replaces a plan rather than duplicating it.
        val newElements = allPlans.filterNot { it.sameType(plan) }.toMutableList()
        newElements.add(plan)

        val strList = Gson().toJson(newElements)

        PreferenceUtil.putString(SP_KEY_ROLE, strList)
    }

    override val earliestPlanExcludeDaily: RoleChangePlan?
        get() {
            val allPlans = this.all
            if (allPlans.isEmpty()) return null
            var earliest: RoleChangePlan? = null
            var earliestTime = Long.MAX_VALUE
            for (plan in allPlans) {
                // Daily rotation plans are skipped, so the result is null when only daily plans
                // exist. Ties keep the first plan in stored order, and a plan whose timeLeft
                // equals Long.MAX_VALUE is never picked.
                if (plan.changeType == RoleChangePlan.TYPE_DAILY_ROTATION) continue
                val timeLeft = plan.timeLeft
                if (timeLeft < earliestTime) {
                    earliestTime = timeLeft
                    earliest = plan
                }
            }
            return earliest
        }

    @get:Throws(CodedException::class)
    override val all: List<RoleChangePlan>
        get() {
            val value = PreferenceUtil.getString(SP_KEY_ROLE, null)
            value ?: return emptyList()
            val type = object : TypeToken<List<RoleChangePlan>>() {}.type
            // Parse failures are swallowed here, so callers see an empty list instead of an
            // exception, and the next save overwrites the unreadable data.
            return try {
                Gson().fromJson(value, type)
            } catch (e: Exception) {
                emptyList()
            }
        }

    override val earliestPlan: RoleChangePlan?
        get() {
            // Same scan as earliestPlanExcludeDaily, but daily rotation plans are included.
            val all = this.all
            if (all.isEmpty()) return null
            var earliest: RoleChangePlan? = null
            var earliestTime = Long.MAX_VALUE
            for (plan in all) {
                val timeLeft = plan.timeLeft
                if (timeLeft < earliestTime) {
                    earliestTime = timeLeft
                    earliest = plan
                }
            }
            return earliest
        }

    @Synchronized
    override fun deletePlan(roleChangePlan: RoleChangePlan) {
        // Any trial plan is deleted by removing its key, whatever its contents.
        if (roleChangePlan.changeType == RoleChangePlan.TYPE_ROLE_TRIAL) {
            PreferenceUtil.remove(SP_KEY_ROLE_TRIAL)
            return
        }
        Logger2.i(TAG, "delete: ${roleChangePlan.changeType}")

        val remains = this.all
            .filter { !it.sameType(roleChangePlan) }
            .toList()
        // Removing the key when nothing remains means all then returns an empty list through its
        // missing-value branch.
        if (remains.isEmpty()) {
            PreferenceUtil.remove(SP_KEY_ROLE)
        } else {
            val gson = Gson().toJson(remains)
            PreferenceUtil.putString(SP_KEY_ROLE, gson)
        }
    }

    @Synchronized
    override fun deletePlansByType(type: Int) {
        Logger2.i(TAG, "deleteByType: $type")
        // Trial plans live under their own key, so deleting by that type only removes the trial
        // entry.
        if (type == RoleChangePlan.TYPE_ROLE_TRIAL) {
            PreferenceUtil.remove(SP_KEY_ROLE_TRIAL)
            return
        }

        val remains = this.all
            .filter { it.changeType != type }
            .toList()
        if (remains.isEmpty()) {
            PreferenceUtil.remove(SP_KEY_ROLE)
        } else {
            val gson = Gson().toJson(remains)
            PreferenceUtil.putString(SP_KEY_ROLE, gson)
        }
    }

    @Synchronized
    override fun findPlanByType(type: Int): RoleChangePlan? {
        // Unlike all, the trial plan is parsed here without a try block, so malformed stored JSON
        // propagates to the caller.
        if (type == RoleChangePlan.TYPE_ROLE_TRIAL) {
            val value = PreferenceUtil.getString(SP_KEY_ROLE_TRIAL, null)
            value ?: return null
            return Gson().fromJson(value, RoleChangePlan::class.java)
        }
        val allPlans = all
        Logger2.d(TAG, "findByType --> " + GsonUtil.toJsonOrDefault(allPlans))
        // Returns the first stored plan of the given type, or null when none matches.
        return allPlans
            .filter { it.changeType == type }
            .toList()
            .let { it.ifEmpty { null }?.get(0) }
    }

    override fun updateTrialPlanRangeAlerted(jsonData: String, alerted: Boolean): Completable {
        val gson = Gson()
        val trialToken =
            try {
                gson.fromJson(jsonData, RoleTrialAlertTimeRange::class.java)
            } catch (ex: JSONException) {
                Logger2.e(TAG, "updateTrialPlanRangeAlerted: ", ex)
                return Completable.error(InvalidParameterException("json no from and to data"))
            }
        // Delegates with the parsed from and to values, so nothing is changed until the returned
        // Completable is subscribed.
        return updateTrialPlanRangeAlerted(trialToken.from, trialToken.to, alerted)
    }

    override fun updateTrialPlanRangeAlerted(from: Int, to: Int, alerted: Boolean): Completable {
        // Runs only on subscription and on the subscribing thread. The lookup and the save each
        // take the lock separately.
        return Completable.fromRunnable {
            Logger2.d(TAG, "updateTrialPlanRangeAlerted() called with: from = $from, to = $to, alerted = $alerted")
            val trialPlan =
                findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL)
            // The safe-call chain yields null, which isNullOrEmpty treats as empty, when there is
            // no trial plan, info or ranges, so the !! below only runs on a non-empty list.
            if (trialPlan?.roleTrailInfo?.times.isNullOrEmpty()) return@fromRunnable
            var isChanged = false
            // Only the first range whose from and to both match is updated. It is changed in place
            // on the loaded plan, then the whole plan is re-saved through the trial branch of
            // savePlan.
            for (alertTimeRange in trialPlan!!.roleTrailInfo.times) {
                if (alertTimeRange.from == from && alertTimeRange.to == to) {
                    alertTimeRange.alerted = alerted
                    isChanged = true
                    break
                }
            }
            if (isChanged) {
                savePlan(trialPlan)
            }
        }
    }

    override fun scheduleCurrentRoleUpdate(roleID: Int, res1Version: Int) {
        // Returns immediately; the lookup and save happen later on an IO thread.
        Schedulers.io().scheduleDirect {
            updateCurrentRoleBySdk(roleID, res1Version)
        }
    }

    private fun updateCurrentRoleBySdk(roleID: Int, res1Version: Int) {
        val dailyPlan = findPlanByType(RoleChangePlan.TYPE_DAILY_ROTATION)
        if (dailyPlan == null || dailyPlan.dailyRoles == null || dailyPlan.dailyRoles.isEmpty()) {
            Logger2.w(TAG, "updateCurrentRoleBySdk-->${dailyPlan?.toString()}")
            return
        }
        // The first dailyRoles entry is the one overwritten with the SDK's role and version, and
        // leftTime is set to -1.
        val todayPlan = dailyPlan.dailyRoles[0]
        todayPlan.roleID = roleID
        todayPlan.res1Version = res1Version
        todayPlan.leftTime = -1
        Logger2.i(TAG, "[SdkApi] updateCurrentRoleBySdk: $roleID $res1Version")
        // Saves through the change-role repository from ContextUtil rather than this instance.
        // Because updateStateChangeTs is not passed as true, an unchanged schedule keeps its
        // stateChangedTs.
        ContextUtil.initializer.getChangeRoleRepo().savePlan(dailyPlan)
    }

    companion object {
        private const val TAG = "RoleChange:PlanRepo"
        /**
         * Preference keys for the plan list and the trial plan; renaming either orphans previously
         * stored data.
         */
        private const val SP_KEY_ROLE = "RoleChgPlanRepoImpl_roles"
        private const val SP_KEY_ROLE_TRIAL = "RoleChgPlanRepoImpl_role_trial"
    }
}
