/*
 * Mutable holder that pairs an event flag with JSON text and an untyped payload.
 */
package com.misadex.ipspace.wallpaper.event.bean

class EventObject {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var eventFlag: String
    @JvmField
    var jsonData: String = ""
    @JvmField
    var eventData: Any? = null
}
