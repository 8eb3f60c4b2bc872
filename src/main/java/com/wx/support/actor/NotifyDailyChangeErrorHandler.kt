/*
 * Error callback for the daily-rotation server notice. It marks the shared flag false, then counts
 * down the latch so the thread in notifyServer stops waiting.
 */
package com.wx.support.actor

import kotlin.jvm.internal.Ref
import logging.Logger
import java.util.concurrent.CountDownLatch

internal class NotifyDailyChangeErrorHandler(
  private val `$serverConfirmSuccess`: Ref.BooleanRef,
  private val `$notifyLatch`: CountDownLatch
) : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
    Logger.log.i("RoleChange", "notifyServerDailyChangeOk ErrorMsg=${it.message}")
    `$serverConfirmSuccess`.element = false
    `$notifyLatch`.countDown()
  }
}
