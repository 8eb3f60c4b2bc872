/*
 * Shows or hides the pendant view according to the flag, and does nothing when there is no pendant
 * view.
 */
package com.misadex.ipspace.pd.jsapi.bridge

internal fun applyPendantVisible(api: JsViewApi, visible: Boolean) {
  if (visible) {
    api.pendantView?.showPendant("com.android.launcher", "v8JS CALL")
  } else {
    api.pendantView?.hidePendant("v8JS CALL")
  }
}
