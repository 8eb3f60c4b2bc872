/*
 * Tracks the wallpaper (type 0) and pendant (type 1) outcomes of one role change and reports them
 * to an optional callback. One success sets allSuccess and fires onTaskSuccess, while a failure
 * fires onTaskFailed only when neither part has succeeded.
 */
package app.role.change

import logging.Logger

/**
 * 换装任务
 *
 */
abstract class ChangeRoleTask(private var callback: ChangeRoleCallback? = null) {

    var allSuccess = false
        private set
    private var wallpaperSuccess = false
    private var pendantSuccess = false
    abstract fun getRoleId(): Int

    /**
     * 换装失败回调
     *
     * @param type 0 为壁纸，1 为挂件
     * @param reason 失败原因
     */
    fun onFail(type: Int, reason: String? = null) {
        Logger.d("RoleChange:Task", "onFail() called with: type = $type, reason = $reason")
        when(type) {
            0 -> wallpaperSuccess = false
            1 -> pendantSuccess = false
        }
        // So a failed pendant after a successful wallpaper keeps allSuccess true and sends no
        // callback.
        if (!wallpaperSuccess && !pendantSuccess) {
            allSuccess = false
            callback?.onTaskFailed(this)
        }
    }

    /** 换装成功回调 */
    fun handleSuccess(type: Int) {
        Logger.d("RoleChange:Task", "onSuccess() called with: type = $type")
        when(type) {
            0 -> wallpaperSuccess = true
            1 -> pendantSuccess = true
        }
        // Set whatever the type, so an unknown type such as 2 still counts as success.
        allSuccess = true
        callback?.onTaskSuccess()
    }

    fun setCallback(callback: ChangeRoleCallback?) {
        this.callback = callback
    }

    fun describe(): String = "task#roleId=${getRoleId()}, code=${this.hashCode()}"

    override fun toString(): String {
        return "ChangeRoleTask(allSuccess=$allSuccess, wallpaperSuccess=$wallpaperSuccess, pendantSuccess=$pendantSuccess)"
    }

    interface ChangeRoleCallback {
        fun onTaskSuccess()
        fun onTaskFailed(task: ChangeRoleTask)
    }
}
