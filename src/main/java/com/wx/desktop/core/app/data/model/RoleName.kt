package com.wx.desktop.core.app.data.model

/**
 * 角色id与其名称
 */
data class RoleName(
    val id: Int,
    val name: String?
)
