/*
 * A React Native view event named topDrawerStateChanged; each getEventData call builds a fresh map
 * holding drawerState as an int under the key "drawerState", with viewTag and surfaceId forwarded
 * to Event.
 */
package app.drawer.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class DrawerStateChangedEvent(viewTag: Int, surfaceId: Int, val drawerState: Int) : Event<DrawerStateChangedEvent>(
  viewTag,
  surfaceId
) {

  companion object

  override fun getEventData(): WritableMap? {
    val eventData: WritableMap = Arguments.createMap()
    eventData.putInt("drawerState", drawerState)
    return eventData
  }

  //事件名
  override fun getEventName(): String {
   return "topDrawerStateChanged"
  }
}
