package com.wx.desktop.core.httpapi.model

/**
 * wrapper class for TinkerPatch
 */
data class TinkerPatch(
    var patchVersion: String?,
    var url: String?,
)
