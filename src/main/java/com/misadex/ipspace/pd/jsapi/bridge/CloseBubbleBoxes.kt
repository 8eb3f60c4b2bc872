/*
 * Closes the pendant's bubble or dialog chosen by a box type code, or every one of them for -1.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import logging.Logger

internal fun closeBubbleBoxes(api: JsViewApi, boxType: Int) {
  // Types 2, 3 and 5 all close the tips dialog, and other codes, -1 included, match no branch.
  when (boxType) {
    1 -> api.pendantView?.hideTextBubbleView()
    2 -> api.pendantView?.closeTipsDialog()
    3 -> api.pendantView?.closeTipsDialog()
    4 -> api.pendantView?.dismissPropView()
    5 -> api.pendantView?.closeTipsDialog()
    6 -> api.pendantView?.hideUniversalDialog()
  }

  // -1 closes every kind of box
  if (boxType == -1) {
    Logger.i("JsViewApi", "closeQiPaoBox boxType -1 close all box")
    api.pendantView?.hideTextBubbleView()
    api.pendantView?.dismissPropView()
    api.pendantView?.closeTipsDialog()
    api.pendantView?.hideUniversalDialog()
  }
}
