/*
 * Function object that passes a config JSON string to its receiver's initPendantView.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class InitPendantViewRef(private val receiver: JsViewApi) : Function1<String, Unit> {
  override fun invoke(configJson: String) {
    receiver.initPendantView(configJson)
  }
}
