/*
 * Function object that calls showGuideView on its JsViewApi receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class ShowGuideViewRef(private val receiver: JsViewApi) : Function0<Unit> {
  override fun invoke() {
    receiver.showGuideView()
  }
}
