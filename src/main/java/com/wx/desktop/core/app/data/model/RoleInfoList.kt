/*
 * Wraps a nullable set of RoleInfo, deduplicated by roleId.
 */
package com.wx.desktop.core.app.data.model

data class RoleInfoList(
    var infos: Set<RoleInfo>?
)
