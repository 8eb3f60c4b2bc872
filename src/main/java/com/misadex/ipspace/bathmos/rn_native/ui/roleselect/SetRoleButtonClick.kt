/*
 * Binds one role to the set-role callback; invoking it forwards that role's id to
 * onSetRoleBtnClick.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.data.Role

/**
 * 点击“设置形象”按钮
 */
internal class SetRoleButtonClick(
    private val onSetRoleBtnClick: (Int) -> Unit,
    private val role: Role
) {
    operator fun invoke() = onSetRoleBtnClick(role.id)
}
