/*
 * Function object that calls exitFromDockingState on its JsViewApi receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class ExitFromDockingStateRef(private val receiver: JsViewApi) : Function0<Unit> {
  override fun invoke() {
    receiver.exitFromDockingState()
  }
}
