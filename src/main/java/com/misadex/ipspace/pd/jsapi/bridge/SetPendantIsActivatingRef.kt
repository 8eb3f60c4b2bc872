/*
 * Function object that passes an activating flag to its receiver's setPendantIsActivating.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class SetPendantIsActivatingRef(private val receiver: JsViewApi) : Function1<Boolean, Unit> {
  override fun invoke(isActivating: Boolean) {
    receiver.setPendantIsActivating(isActivating)
  }
}
