/*
 * Function object that returns the Int from its receiver's getDockingState.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class GetDockingStateRef(private val receiver: JsViewApi) : Function0<Int> {
  override fun invoke(): Int = receiver.getDockingState()
}
