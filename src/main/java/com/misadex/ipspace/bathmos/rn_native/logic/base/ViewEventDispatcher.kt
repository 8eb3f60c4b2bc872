/*
 * Sends React Native direct events for one view: each dispatch builds an Event for the stored
 * surface id and view tag, names it by the provider's reactEventName, and passes it to the RN
 * EventDispatcher.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.base

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher

/**
 * 视图事件分发器，用于分发 React Native 的 Direct Event
 *
 */
class ViewEventDispatcher(
    private val surfaceId: Int, private val viewTag: Int, private val dispatcher: EventDispatcher
) {

    /**
     * 分发 Direct Event 事件
     */
    fun dispatch(event: EventNameProvider, onEventData: (WritableMap.() -> Unit)? = null) {
        dispatcher.dispatchEvent(object : Event<Event<*>>(surfaceId, viewTag) {
            override fun getEventName(): String {
                // 转换 Event Name 到 RN Event Name（映射到JS / 触发JS回调）
                return event.reactEventName
            }

            // Builds a new map on each call and lets the optional callback fill it, so with no
            // callback JS receives an empty map.
            override fun getEventData(): WritableMap {
                val params = Arguments.createMap()
                onEventData?.invoke(params)
                return params
            }
        })
    }
}
