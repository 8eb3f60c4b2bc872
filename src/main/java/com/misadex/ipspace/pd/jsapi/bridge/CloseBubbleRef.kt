/*
 * Function object that passes a box type code to its receiver's closeBubble.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class CloseBubbleRef(private val receiver: JsViewApi) : Function1<Int, Unit> {
  override fun invoke(boxType: Int) {
    receiver.closeBubble(boxType)
  }
}
