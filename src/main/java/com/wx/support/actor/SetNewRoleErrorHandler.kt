/*
 * Error callback for RoleChangeMgrImpl.onRoleApplied's background work; it only logs the
 * throwable.
 */
package com.wx.support.actor

import logging.Logger

internal class SetNewRoleErrorHandler : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
    Logger.log.e("RoleChange", "onBathmosSetNewRole: ", it)
  }
}
