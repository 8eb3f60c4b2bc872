/*
 * Error callback for a plan-driven role change notice. It sets the shared result to false, then
 * releases the latch that notifyServer awaits.
 */
package com.wx.support.actor

import kotlin.jvm.internal.Ref
import logging.Logger
import java.util.concurrent.CountDownLatch

internal class PerformRoleChangeErrorHandler(
  private val `$notifyResult`: Ref.BooleanRef,
  private val `$notifyLatch`: CountDownLatch
) : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
    Logger.log.i("RoleChange", "performRoleChange: notifyServerSuccess ErrorMsg=${it.message}")
    `$notifyResult`.element = false
    `$notifyLatch`.countDown()
  }
}
