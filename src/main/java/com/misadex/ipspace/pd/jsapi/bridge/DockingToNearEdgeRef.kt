/*
 * Function object that calls dockingToNearEdge on its JsViewApi receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class DockingToNearEdgeRef(private val receiver: JsViewApi) : Function0<Unit> {
  override fun invoke() {
    receiver.dockingToNearEdge()
  }
}
