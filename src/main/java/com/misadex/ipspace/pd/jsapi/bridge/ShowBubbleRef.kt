/*
 * Function object that forwards the widget type, box type, config JSON and condition type, in that
 * order, to showBubble.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class ShowBubbleRef(private val receiver: JsViewApi) : Function4<String, Int, String, String, Unit> {
  override fun invoke(widgetType: String, boxType: Int, configBeanJson: String, conditionType: String) {
    receiver.showBubble(widgetType, boxType, configBeanJson, conditionType)
  }
}
