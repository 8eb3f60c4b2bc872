package com.misadex.ipspace.bathmos.rn_native.logic.base

/**
 * One direct event of a native view: [eventName] is the JS callback prop (e.g. "onLoginClick"),
 * [reactEventName] the name the event is dispatched and exported under ("topLoginClick").
 */
interface EventNameProvider {
    val eventName: String

    val reactEventName: String
        get() = "top" + eventName.removePrefix("on")
}
