/*
 * Change task tied to a RoleChangePlan, with a role id set after construction; equality and hash
 * use only the plan, so two tasks with equal plans but different role ids count as duplicates.
 */
package app.role.change

import com.wx.desktop.core.httpapi.model.RoleChangePlan

/**
 * 换装 计划任务的换装
 */
class PlanRoleChangeTask(val plan: RoleChangePlan) : ChangeRoleTask() {

    /**
     * Zero until setRoleId is called.
     */
    private var roleId: Int = 0
    override fun getRoleId(): Int {
        return roleId
    }

    val currentRoleId: Int
        get() = roleId

    fun setRoleId(roleId: Int) {
        this.roleId = roleId
    }

    override fun toString(): String {
        return "roleId=$roleId, ${super.toString()}"
    }

    // 仅按 plan 比较
    override fun equals(other: Any?): Boolean {
        if (other !is PlanRoleChangeTask) return false
        if (this === other) return true
        if (plan != other.plan) return false
        return true
    }

    override fun hashCode(): Int {
        return plan.hashCode()
    }
}
