/*
 * Holds a role id for launching a role, with a fixed owner value. The create factory rejects ids
 * below 1, while the plain constructor leaves roleId null.
 */
package com.misadex.ipspace.pd.controller

import androidx.annotation.IntRange
import java.security.InvalidParameterException

class RoleLaunchOption {

    @IntRange(from = 1, to = Long.MAX_VALUE)
    var roleId: Int? = null

    val owner: String = "mine"

    companion object {

        fun create(@IntRange(from = 1, to = Long.MAX_VALUE) roleId: Int): RoleLaunchOption {
            // Runtime check behind the annotation: roleId 0 or -5 throws
            // InvalidParameterException.
            if (roleId <= 0) {
                throw InvalidParameterException("invalid roleId $roleId")
            }
            val roleInfo = RoleLaunchOption()
            roleInfo.roleId = roleId
            return roleInfo
        }

    }
}
