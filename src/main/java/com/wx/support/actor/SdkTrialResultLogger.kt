/*
 * Logs a received IPC message under the RoleChange tag; it has no other effect.
 */
package com.wx.support.actor

import app.ipc.IpcMessage
import logging.Logger

internal class SdkTrialResultLogger : (IpcMessage) -> Unit {
  override operator fun invoke(result: IpcMessage) {
    Logger.log.i("RoleChange", "trial:saveSdkTrialInfoAndStartTimer:${result}")
  }
}
