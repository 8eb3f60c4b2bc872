/*
 * Parses a spine resource config from JSON and asks the pendant view to add it as an overlay
 * animation, reporting the outcome through a shared boolean reference.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.misadex.ipspace.pd.view.pojo.SpineResConfigBean
import kotlin.jvm.internal.Ref
import logging.Logger
import app.util.GsonUtil

class AddOverlaySpineResourceAction(
  private val configBeanJson: String,
  private val isSuccess: Ref.BooleanRef,
  private val api: JsViewApi,
  private val spineType: Int,
  private val animName: String
) : Function0<Unit> {
  override fun invoke() {
    // Any exception, from parsing or from the view call, is logged and leaves isSuccess as it was.
    try {
      val configBean = GsonUtil.gson.fromJson(configBeanJson, SpineResConfigBean::class.java)
      // A missing pendant view stores false instead of leaving the flag unchanged.
      isSuccess.element = api.pendantView?.tryCheckAnimOverlay(configBean, spineType, animName) ?: false
      Logger.d("JsViewApi", "addOverlaySpineResource config=$configBean type=$spineType, animName=$animName success=${isSuccess.element}")
    } catch (e: Exception) {
      Logger.e("JsViewApi", "addOverlaySpineResource failed, config=$configBeanJson", e)
    }
  }
}
