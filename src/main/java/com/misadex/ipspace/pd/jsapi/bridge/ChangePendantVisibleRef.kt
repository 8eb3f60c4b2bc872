/*
 * Function object that passes a visibility flag to its receiver's changePendantVisible.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class ChangePendantVisibleRef(private val receiver: JsViewApi) : Function1<Boolean, Unit> {
  override fun invoke(visible: Boolean) {
    receiver.changePendantVisible(visible)
  }
}
