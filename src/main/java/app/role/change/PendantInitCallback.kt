package app.role.change

/**
 * Told by the pendant which role it started with after a role change.
 */
interface PendantInitCallback {
    fun onInit(roleId: Int)
    fun isSuccess(): Boolean
}
