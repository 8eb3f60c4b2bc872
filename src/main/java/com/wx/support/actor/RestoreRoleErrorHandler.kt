/*
 * Error callback for notifyServer's background task; it only logs the throwable.
 */
package com.wx.support.actor

import logging.Logger

internal class RestoreRoleErrorHandler : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
    Logger.log.e("RoleChange", "recoverRole", it)
  }
}
