/*
 * Declares on-device storage of role-change plans: reading all plans or the earliest one, saving
 * and deleting by plan or by type, and marking trial-plan ranges alerted. The two alert updates
 * return an RxJava Completable that must be subscribed to.
 */
package repo

import com.wx.desktop.core.httpapi.model.RoleChangePlan
import io.reactivex.Completable

/**
 * Role-change plans (daily change and role trial) kept on this device.
 */
interface PlanRepository {
    val all: List<RoleChangePlan>
    val earliestPlan: RoleChangePlan?
    val earliestPlanExcludeDaily: RoleChangePlan?
    fun deleteAll()
    fun savePlan(plan: RoleChangePlan, updateStateChangeTs: Boolean? = null)
    fun deletePlan(roleChangePlan: RoleChangePlan)
    fun deletePlansByType(type: Int)
    fun findPlanByType(type: Int): RoleChangePlan?
    fun updateTrialPlanRangeAlerted(jsonData: String, alerted: Boolean): Completable
    fun updateTrialPlanRangeAlerted(from: Int, to: Int, alerted: Boolean): Completable
    fun scheduleCurrentRoleUpdate(roleID: Int, res1Version: Int)
}
