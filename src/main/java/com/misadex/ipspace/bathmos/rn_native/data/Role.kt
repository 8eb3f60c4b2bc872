package com.misadex.ipspace.bathmos.rn_native.data

import androidx.annotation.Keep
import t5.c

@Keep
data class Role(
    @c("roleId")
    val id: Int,

    @c("roleName")
    val name: String,

    val listVideo: RoleVideo? = null,

    val tabs: List<RoleTab> = emptyList(),

    val dialogue: RoleDialogue,
)
