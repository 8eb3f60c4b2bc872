/*
 * Outcome of one role change; pending sits outside the constructor, so equals, copy and toString
 * ignore it.
 */
package app.role.change

/**
 * 换装结果
 *
 */
data class ChangeRoleResult(
    var roleId: Int = 0,
    var success: Boolean = false,
    /** 是否取消 */
    val cancelled: Boolean = false,
    var tipMsg: String = "",
    var fixCurrentOrder: Int = 0,
    /** 是否为每日换装回滚 */
    val isDailyChangeRollback: Boolean = false
) {

    var pending: Boolean = false
}
