/*
 * A React Native view event whose name and data map are both fixed by the caller; a null payload
 * is returned as null.
 */
package app.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class NamedEvent(
  private val eventName: String,
  private val payload: WritableMap?,
  viewTag: Int,
  surfaceId: Int,
) : Event<NamedEvent>(
  viewTag,
  surfaceId
) {
  override fun getEventData(): WritableMap? = payload

  override fun getEventName(): String = eventName
}
