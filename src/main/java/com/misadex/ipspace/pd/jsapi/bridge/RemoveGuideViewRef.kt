/*
 * Function object that calls removeGuideView on its JsViewApi receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class RemoveGuideViewRef(private val receiver: JsViewApi) : Function0<Unit> {
  override fun invoke() {
    receiver.removeGuideView()
  }
}
