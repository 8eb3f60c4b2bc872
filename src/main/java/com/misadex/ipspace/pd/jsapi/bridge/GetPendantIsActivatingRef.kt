/*
 * Function object that returns its receiver's getPendantIsActivating result unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class GetPendantIsActivatingRef(private val receiver: JsViewApi) : Function0<Boolean> {
  override fun invoke(): Boolean = receiver.getPendantIsActivating()
}
