/*
 * Key function that ignores the index and uses the role's id as the item key.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import com.misadex.ipspace.bathmos.rn_native.data.Role

internal object RoleIdKey {
    operator fun invoke(index: Int, role: Role) = role.id
}
