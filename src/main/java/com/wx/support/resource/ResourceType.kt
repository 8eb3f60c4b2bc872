package com.wx.support.resource

/**
 * Which public resource a ping found updated; resourceType is the event id the pendant is told
 * (PendantApi.dispatchEvent).
 */
enum class ResourceType(val resourceType: Int) {
    CONFIG(1),
    RES(2)
}
