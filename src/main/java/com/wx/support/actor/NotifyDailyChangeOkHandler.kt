/*
 * Success callback for the daily-rotation server notice. It stores the server's Boolean and stamps
 * the manager's last request time before counting down, so the thread waiting up to ten seconds in
 * notifyServer reads both values.
 */
package com.wx.support.actor

import kotlin.jvm.internal.Ref
import logging.Logger
import java.util.concurrent.CountDownLatch

internal class NotifyDailyChangeOkHandler(
  private val `$serverConfirmSuccess`: Ref.BooleanRef,
  private val roleChangeMgr: RoleChangeMgrImpl,
  private val `$notifyLatch`: CountDownLatch
) : (Boolean) -> Unit {
  override operator fun invoke(it: Boolean) {
    Logger.log.i("RoleChange", "notifyServerDailyChangeOk success ${it}")
    `$serverConfirmSuccess`.element = it
    roleChangeMgr.setLastRequestTs(System.currentTimeMillis())
    `$notifyLatch`.countDown()
  }
}
