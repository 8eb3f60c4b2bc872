/*
 * Function object that calls goBackInitialPositionByForceGuide on its JsViewApi receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class GoBackInitialPositionByForceGuideRef(private val receiver: JsViewApi) : Function0<Unit> {
  override fun invoke() {
    receiver.goBackInitialPositionByForceGuide()
  }
}
