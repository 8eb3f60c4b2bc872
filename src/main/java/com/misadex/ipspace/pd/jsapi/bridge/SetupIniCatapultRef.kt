/*
 * Function object that passes a config JSON string to its receiver's setupIniCatapult.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class SetupIniCatapultRef(private val receiver: JsViewApi) : Function1<String, Unit> {
  override fun invoke(configJson: String) {
    receiver.setupIniCatapult(configJson)
  }
}
