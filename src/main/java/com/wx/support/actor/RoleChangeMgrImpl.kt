package com.wx.support.actor

import app.role.change.ChangeRoleTask
import app.role.change.PendantInitCallback
import logging.Logger
import java.util.concurrent.CountDownLatch

class RoleChangeMgrImpl {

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

}
