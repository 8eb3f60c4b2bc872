/*
 * Function object that returns its receiver's getPendantViewIsMoving result unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class GetPendantViewIsMovingRef(private val receiver: JsViewApi) : Function0<Boolean> {
  override fun invoke(): Boolean = receiver.getPendantViewIsMoving()
}
