/*
 * Function object that passes a nullable listener name, null included, to its receiver's
 * setAnimationCompleteListener.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class SetAnimationCompleteListenerRef(private val receiver: JsViewApi) : Function1<String?, Unit> {
  override fun invoke(listenerName: String?) {
    receiver.setAnimationCompleteListener(listenerName)
  }
}
