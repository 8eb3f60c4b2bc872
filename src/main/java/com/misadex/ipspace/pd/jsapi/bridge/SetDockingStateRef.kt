/*
 * Function object that passes an Int docking state to its receiver's setDockingState.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class SetDockingStateRef(private val receiver: JsViewApi) : Function1<Int, Unit> {
  override fun invoke(state: Int) {
    receiver.setDockingState(state)
  }
}
