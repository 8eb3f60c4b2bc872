/*
 * A React Native view event named topDrawerSlide; each getEventData call builds a fresh map
 * holding the float offset, widened to double, under the key "offset".
 */
package app.drawer.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class DrawerSlideEvent(viewTag: Int, surfaceId: Int, val offset: Float) : Event<DrawerSlideEvent>(
  viewTag,
  surfaceId
) {
  companion object
  override fun getEventData(): WritableMap? {
    val eventData: WritableMap = Arguments.createMap()
    eventData.putDouble("offset", offset.toDouble())
    return eventData
  }

  //事件名
  override fun getEventName(): String {
    return "topDrawerSlide"
  }
}
