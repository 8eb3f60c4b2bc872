/*
 * Error callback that logs a throwable under the RoleChange tag with a trial label.
 */
package com.wx.support.actor

import logging.Logger

internal class SdkTrialErrorHandler : (Throwable) -> Unit {
  override operator fun invoke(it: Throwable) {
    Logger.log.e("RoleChange", "trial:saveSdkTrialInfoAndStartTimer", it)
  }
}
