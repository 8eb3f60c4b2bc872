package com.misadex.ipspace.pd.controller

import androidx.annotation.IntRange
import java.security.InvalidParameterException

class RoleInfo2 {

    @IntRange(from = 1, to = Long.MAX_VALUE)
    var roleId: Int? = null

    val owner: String = "mine"

    companion object {

        fun create(@IntRange(from = 1, to = Long.MAX_VALUE) roleId: Int): RoleInfo2 {
            // Zero and negative ids are rejected, so an instance from create always holds a
            // positive roleId.
            if (roleId <= 0) {
                throw InvalidParameterException("invalid roleId $roleId")
            }
            val roleInfo = RoleInfo2()
            roleInfo.roleId = roleId
            return roleInfo
        }

    }
}
