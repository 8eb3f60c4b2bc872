/*
 * Error callback for loading the saved role trial in RoleChangeMgrImpl.start; it only logs the
 * throwable.
 */
package com.wx.support.actor

import logging.Logger

internal class LoadRoleTrialErrorHandler : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
    Logger.log.e("RoleChange", "loadRoleTrial", it)
  }
}
