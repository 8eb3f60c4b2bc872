/*
 * Function object that returns its receiver's isSatelliteMenuShowing result unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class IsSatelliteMenuShowingRef(private val receiver: JsViewApi) : Function0<Boolean> {
  override fun invoke(): Boolean = receiver.isSatelliteMenuShowing()
}
