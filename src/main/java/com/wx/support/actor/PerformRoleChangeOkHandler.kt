/*
 * Success callback for a plan-driven role change notice. It stores the server's Boolean before
 * counting down the latch, so the waiting thread reads it.
 */
package com.wx.support.actor

import kotlin.jvm.internal.Ref
import logging.Logger
import java.util.concurrent.CountDownLatch

internal class PerformRoleChangeOkHandler(
  private val `$notifyResult`: Ref.BooleanRef,
  private val `$notifyLatch`: CountDownLatch
) : (Boolean) -> Unit {
  override operator fun invoke(it: Boolean) {
    Logger.log.i("RoleChange", "performRoleChange: notifyServerSuccess success ${it}")
    `$notifyResult`.element = it
    `$notifyLatch`.countDown()
  }
}
