/*
 * Function object that returns its receiver's viewsVisibility result unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class ViewsVisibilityRef(private val receiver: JsViewApi) : Function0<Boolean> {
  override fun invoke(): Boolean = receiver.viewsVisibility()
}
