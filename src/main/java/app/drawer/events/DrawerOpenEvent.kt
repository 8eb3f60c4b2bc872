/*
 * A React Native view event named topDrawerOpen that carries an empty data map; viewTag and
 * surfaceId pass straight through to Event.
 */
package app.drawer.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class DrawerOpenEvent(viewTag: Int, surfaceId: Int): Event<DrawerOpenEvent>(
    viewTag,
    surfaceId
) {
    companion object
    override fun getEventData(): WritableMap? {
        return Arguments.createMap()
    }

    //事件名
    override fun getEventName(): String {
        return "topDrawerOpen"
    }
}
