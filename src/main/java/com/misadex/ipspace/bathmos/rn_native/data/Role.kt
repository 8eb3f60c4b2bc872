/*
 * Gson model of one role: roleId and roleName map to id and name, plus an optional video, tabs and
 * a dialogue.
 */
package com.misadex.ipspace.bathmos.rn_native.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Role(
    @SerializedName("roleId")
    val id: Int,

    @SerializedName("roleName")
    val name: String,

    val listVideo: RoleVideo? = null,

    val tabs: List<RoleTab> = emptyList(),

    val dialogue: RoleDialogue,
)
