package com.wx.desktop.core.app.data.model

data class RoleInfo(val roleId: Int, var roleVersion: Int) : GsonModel() {

    companion object {
        @JvmStatic
        fun getSpKeyByAccountId(accountId: Long): String {
            // Account 42 gives "role_info_42".
            return "role_info_$accountId"
        }
    }

    /**
     * Overrides the data-class equality: roleVersion is ignored, so two versions of one role count
     * as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is RoleInfo) {
            return false
        }
        return roleId == other.roleId
    }

    // Equality is by roleId only, so the hash must be too.
    override fun hashCode(): Int {
        return roleId.hashCode()
    }
}
