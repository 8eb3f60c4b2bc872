/*
 * Function object that calls keepSideOnLowPer on its JsViewApi receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class KeepSideOnLowPerRef(private val receiver: JsViewApi) : Function0<Unit> {
  override fun invoke() {
    receiver.keepSideOnLowPer()
  }
}
