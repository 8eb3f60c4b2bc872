/*
 * Function object that passes a dock side value to its receiver's dockingToSideWithoutAnim.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class DockingToSideWithoutAnimRef(private val receiver: JsViewApi) : Function1<Int, Unit> {
  override fun invoke(dockSide: Int) {
    receiver.dockingToSideWithoutAnim(dockSide)
  }
}
