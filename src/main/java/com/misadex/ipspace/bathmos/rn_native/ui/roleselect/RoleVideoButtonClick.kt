/*
 * Binds one role to the video click callback, so invoking it passes that role's id to
 * onRoleVideoClick.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.data.Role

/**
 * 点击角色视频
 */
internal class RoleVideoButtonClick(
    private val onRoleVideoClick: (Int) -> Unit,
    private val role: Role
) {
    operator fun invoke() = onRoleVideoClick(role.id)
}
